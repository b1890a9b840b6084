/*
 * Single callback invoked when a content share has ended.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

public interface ShareEndListener {
    void onShareEnded();
}
