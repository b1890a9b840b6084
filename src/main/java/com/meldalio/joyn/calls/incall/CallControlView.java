/*
 * Display contract a call-control presenter drives: avatar, display name, playback position
 * against a duration, and the started, ended, error and reset states.
 */
package com.meldalio.joyn.calls.incall;

import android.graphics.drawable.Drawable;

public interface CallControlView {
    void setAvatar(Drawable avatar);
    void setDisplayName(String displayName);
    void setPlaybackPosition(long current, long duration);

    void showStarted();
    void showEnded();
    void showError();
    void reset();
}
