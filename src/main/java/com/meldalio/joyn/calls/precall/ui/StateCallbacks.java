/*
 * Three lifecycle callbacks, for attach, detach and reset, each with no arguments and no result.
 */
package com.meldalio.joyn.calls.precall.ui;

public interface StateCallbacks {
	void onAttach();
	void onDetach();
	void onReset();
}
