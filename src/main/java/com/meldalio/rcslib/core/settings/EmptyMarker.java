/*
 * Final class with no fields or methods, so its instances carry no data.
 */
package com.meldalio.rcslib.core.settings;

public final class EmptyMarker {

}
