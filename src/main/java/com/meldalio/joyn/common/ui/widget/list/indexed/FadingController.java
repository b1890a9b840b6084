package com.meldalio.joyn.common.ui.widget.list.indexed;

import android.os.SystemClock;

/**
 * Base of the index bar and preview controllers: what they draw stays fully opaque for a given
 * time after it was last shown, then fades out.
 */
public abstract class FadingController {
    /**
     * Length of the fade out, in milliseconds.
     */
    private static final long FADE_DURATION = 250;

    /**
     * Delay between two frames of the fade, in milliseconds.
     */
    private static final long FRAME_DELAY = 16;

    private final long visibleDuration;

    /**
     * Uptime of the last show, or -1 while hidden.
     */
    private long shownAt = -1;

    protected FadingController(final long visibleDuration) {
        this.visibleDuration = visibleDuration;
    }

    /**
     * Shows at full opacity and starts the visible time again.
     */
    public final void show() {
        shownAt = SystemClock.uptimeMillis();
    }

    public final void hide() {
        shownAt = -1;
    }

    public final boolean isHidden() {
        return currentAlpha() == 0;
    }

    /**
     * The alpha to draw with now: 255 while visible, falling to 0 over the fade.
     */
    protected final int currentAlpha() {
        if (shownAt < 0) {
            return 0;
        }
        final long fading = SystemClock.uptimeMillis() - shownAt - visibleDuration;
        if (fading <= 0) {
            return 255;
        }
        if (fading >= FADE_DURATION) {
            return 0;
        }
        return (int) (255 * (FADE_DURATION - fading) / FADE_DURATION);
    }

    /**
     * How long the owner may wait before drawing again: until the fade starts, a frame while it
     * runs, or -1 once hidden.
     */
    final long nextDrawDelay() {
        if (isHidden()) {
            return -1;
        }
        final long visibleLeft = shownAt + visibleDuration - SystemClock.uptimeMillis();
        return visibleLeft > 0 ? visibleLeft : FRAME_DELAY;
    }
}
