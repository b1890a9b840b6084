package com.meldalio.rcslib.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * URL span with no underline for URLs.
 */
public class URLSpanNoUnderline extends URLSpan {
    /**
     * Constructor.
     *
     * @param url URL to span.
     */
    public URLSpanNoUnderline(final String url) {
        super(url);
    }

    @Override
    public void updateDrawState(final TextPaint p) {
        // The base class sets link color and underline first; clearing the underline afterwards
        // keeps the color.
        super.updateDrawState(p);
        p.setUnderlineText(false);
    }
}
