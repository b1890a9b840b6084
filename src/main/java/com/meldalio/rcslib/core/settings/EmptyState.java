/*
 * Final class with no fields or methods, used purely as a type.
 */
package com.meldalio.rcslib.core.settings;

public final class EmptyState {

}
