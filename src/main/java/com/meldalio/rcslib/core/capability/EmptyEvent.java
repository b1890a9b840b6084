/*
 * Final class with no fields or methods, so its instances carry no data.
 */
package com.meldalio.rcslib.core.capability;

public final class EmptyEvent {

}
