/*
 * Callback with a single no-argument hook for drawer events.
 */
package com.meldalio.joyn.start.ui.fragments;

public interface DrawerCallback {

    void onDrawerEvent();

}
