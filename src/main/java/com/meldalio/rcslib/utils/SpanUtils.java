package com.meldalio.rcslib.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.media.SpanFormatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import timber.log.Timber;

/**
 * Span utilities
 */
public final class SpanUtils {
    /**
     * Converts some text into a Spanned object using the given formatter.
     * @param spanFormatter Formatter to use; may be null.
     * @param markText Text to convert to spanned.
     * @param spanType -1 for no formatting, -2 for the media formatting, anything else for the default formatting.
     * @param isReceiver Passed on to the formatter.
     * @param highlights Optional strings that should be marked up.
     * @return Converted spanned object.
     */
    public static Spanned format(final SpanFormatter spanFormatter,
                                 final String markText,
                                 final int spanType,
                                 final boolean isReceiver,
                                 final String... highlights) {
        // Whitespace-only text becomes empty as well, so formatters never receive blank input.
        final String text = StringUtils2.isBlank(markText) ? "" : markText;
        SpannableStringBuilder stringBuilder = null;
        // Any spanType other than -1 or -2 uses the default formatting, and a null formatter
        // always gives plain text.
        if (spanType==-1 || spanFormatter==null) // Spannable is always needed
            stringBuilder = new SpannableStringBuilder(text);
        else if (spanType==-2)
            stringBuilder = spanFormatter.toSpannableAlternate(text, isReceiver);
        else
            stringBuilder =spanFormatter.toSpannableSized(text, isReceiver);
        // Highlights come after formatting so their bounds can widen over drawable spans the
        // formatter inserted.
        applyHighlights(stringBuilder, highlights);
        return stringBuilder;
    }

    /**
     * Converts some text into a Spanned object with the given strings marked up.
     * @param markText Text to convert to spanned.
     * @param highlights Strings to mark up.
     * Ignores case. To ignore accentuation use {@link StringUtils2#removeDiacritics(String)}
     * @return Converted spanned object, or null if the text is null.
     */
    public static Spanned highlight(final CharSequence markText,
                                    final String... highlights) {
        if(markText==null) return null;
        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder(markText);
        applyHighlights(stringBuilder, highlights);
        return stringBuilder;
    }

    /**
     * Applies the font family used in the context theme to all {@link android.text.style.URLSpan} instances within the given string.
     * <p>
     * It needs to be applied separated from the original markup because Android does not provide a way to apply both.
     *
     * @param context A Context object.
     * @param text    String to apply the fontFamily on.
     */
    public static void applyFontFamily(final Context context, final Spannable text) {

        // Runs first so the loop below also finds the replacement spans, which are URLSpan
        // subclasses.
        replaceUrlSpans(text);

        // Get the current context's font family.
        String fontFamily = null;
        int[] attributes = new int[]{android.R.attr.fontFamily};
        // The font family is read from this fixed text appearance style, not from whichever style
        // the caller's text uses.
        TypedArray arr = context.obtainStyledAttributes(R.style.TextAppearance_CustomTheme_Medium,
                attributes);
        if (arr != null) {
            fontFamily = arr.getString(0);
            arr.recycle();
        }

        if (fontFamily != null) {
            for (URLSpan s : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(s);
                int end = text.getSpanEnd(s);
                // Each link gets its own typeface span over the same range; text outside links
                // keeps its font.
                text.setSpan(new TypefaceSpan(fontFamily), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Replace {@link URLSpan} instances in a given {@link Spannable} with {@link URLSpanNoUnderline},
     * so the links are displayed without underline.
     *
     * @param spannable - Text in which to replace the links
     */
    public static void replaceUrlSpans(final Spannable spannable) {
        // getSpans returns an array, so removing and adding spans during the loop does not disturb
        // iteration.
        for (URLSpan s : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(s);
            int end = spannable.getSpanEnd(s);
            spannable.removeSpan(s);
            // Flags 0 replace whatever flags the original span had; only the range and URL carry
            // over.
            spannable.setSpan(new URLSpanNoUnderline(s.getURL()), start, end, 0);
        }
    }

    /**
     * Applies changes to the original text depending on match of highlight words.
     * @param original Original text to use.
     * @param highlights Words to highlight.
     * Ignores case. To ignore accentuation use {@link StringUtils2#removeDiacritics(String)}
     */
    private static void applyHighlights(final SpannableStringBuilder original,
                                        final String... highlights) {
        if (highlights == null || highlights.length == 0) return;
        for (final String highlight : highlights) {
            // Blank highlights are skipped, and a blank text skips all of them.
            if (StringUtils2.isBlank(original) || StringUtils2.isBlank(highlight)) continue;
            Timber.v("Try apply highlight {original: %1$s, highlight: %2$s}", original, highlight);
            // Quoted so the highlight matches literally; UNICODE_CASE extends case-insensitive
            // matching beyond ASCII.
            final Pattern pattern = Pattern.compile(Pattern.quote(highlight), Pattern.DOTALL |
                                                                              Pattern.CASE_INSENSITIVE |
                                                                              Pattern.UNICODE_CASE);
            final Matcher matcher = pattern.matcher(original);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // Example: a match at 5..8 inside an image span at 3..10 is bolded over 3..10, so
                // the bold range never cuts through a drawable.
                DynamicDrawableSpan[] spans = original.getSpans(start, end, DynamicDrawableSpan.class);
                for (DynamicDrawableSpan span : spans) {
                    // This loop will walk over all drawable spans that are inside
                    // this match so we can apply the maximum bounds to text.
                    int spanStart = original.getSpanStart(span);
                    int spanEnd = original.getSpanEnd(span);
                    if (start > spanStart) {
                        start = spanStart;
                    }
                    if (end < spanEnd) {
                        end = spanEnd;
                    }
                }
                // Each match of each highlight adds its own bold span; overlapping highlights
                // stack rather than merge.
                original.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Check for {@link ImageSpan} on specified text.
     *
     * @param text Text to check.
     * @return <code>true</code> If text contains {@link ImageSpan}, <code>false</code> otherwise.
     */
    public static boolean containsImageSpan(final CharSequence text) {
        // Only SpannableStringBuilder instances are inspected; any other Spanned type holding an
        // ImageSpan still gives false.
        if (text instanceof SpannableStringBuilder) {
            final SpannableStringBuilder msg = (SpannableStringBuilder) text;
            final ImageSpan[] spans = msg.getSpans(0, msg.length(), ImageSpan.class);

            if (spans != null && spans.length > 0) {
                return true;
            }
        }
        return false;
    }
}
