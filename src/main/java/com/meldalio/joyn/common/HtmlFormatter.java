package com.meldalio.joyn.common;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public final class HtmlFormatter {

    public static final HtmlFormatter INSTANCE = new HtmlFormatter();

    private HtmlFormatter() {
    }

    /**
     * Compatibility method to render HTML from a string.
     *
     * @param text A String in HTML format
     * @return a Spanned object that can be used as the text of a TextView
     */
    public static final Spanned fromHtml(String text) {
        Spanned spanned;
        // From API 24 the flag overload is used. FROM_HTML_MODE_LEGACY keeps the older
        // single-argument rendering, so output matches across versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(text);
        }
        return spanned;
    }
}
