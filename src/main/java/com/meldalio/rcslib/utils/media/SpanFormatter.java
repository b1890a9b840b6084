package com.meldalio.rcslib.utils.media;

import android.text.SpannableStringBuilder;

/**
 * Turns message text into spans, such as emoji pictures in place of their codes.
 */
public interface SpanFormatter {

    /**
     * Formats text at the standard size.
     *
     * @param replaceNonEmoticons whether codes that are not emoticons are replaced too
     */
    SpannableStringBuilder toSpannableSized(String text, boolean replaceNonEmoticons);

    /**
     * Formats text for media items, at the span height.
     *
     * @param replaceNonEmoticons whether codes that are not emoticons are replaced too
     */
    SpannableStringBuilder toSpannableAlternate(String text, boolean replaceNonEmoticons);
}
