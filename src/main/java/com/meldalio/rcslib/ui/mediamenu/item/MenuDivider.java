/*
 * Declares an empty final class with no fields or behaviour of its own.
 */
package com.meldalio.rcslib.ui.mediamenu.item;

public final class MenuDivider {
}
