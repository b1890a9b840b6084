/*
 * Empty; the web access component builder creates one when none is supplied.
 */
package com.meldalio.joyn.webaccess;

public final class WebAccessModule {

}
