/*
 * Final class with no fields or methods, so it holds no data.
 */
package com.meldalio.rcslib.core.subscriber;

public final class EmptyRecord {

}
