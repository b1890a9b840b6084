/*
 * Runnable, posted to the UI thread once per timer tick, that writes a formatted elapsed time into
 * the owner's action bar subtitle.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.text.format.DateUtils;

/**
 * Updates call duration via ActionBar's subtitle.
 */
final class SubtitleUpdater implements Runnable {
    final CallDurationTimer owner;
    final long elapsedMillis;

    SubtitleUpdater(CallDurationTimer owner, long elapsedMillis) {
        this.owner = owner;
        this.elapsedMillis = elapsedMillis;
    }

    @Override
    public final void run() {
        // formatElapsedTime produces a clock string such as MM:SS, so an argument of 75 gives
        // 01:15.
        owner.actionBar.setSubtitle(DateUtils.formatElapsedTime(elapsedMillis));
    }
}
