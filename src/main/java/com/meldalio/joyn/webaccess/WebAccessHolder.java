/*
 * Declares no fields or methods, so it carries no state.
 */
package com.meldalio.joyn.webaccess;

public final class WebAccessHolder {

}
