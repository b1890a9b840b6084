/*
 * A public final class that declares no fields, constructors or methods.
 */
package com.meldalio.joyn.webaccess;

public final class WebAccessModule2 {}
