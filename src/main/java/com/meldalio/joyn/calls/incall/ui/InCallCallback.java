/*
 * Empty interface for in-call callbacks; it declares no methods.
 */
package com.meldalio.joyn.calls.incall.ui;

public interface InCallCallback {
}
