/*
 * Final class with no fields or methods, so it holds no state.
 */
package com.meldalio.rcslib.core.settings;

public final class EmptyToken {

}
