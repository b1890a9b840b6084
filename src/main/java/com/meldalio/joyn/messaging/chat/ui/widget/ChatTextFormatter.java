/*
 * Turns chat message text into styled text and turns the emoji and font size choices into pixel
 * sizes. Each size enum pairs a stored label with a dimension resource. fromLabel maps a saved
 * label back to its constant and falls back to UNDEFINED. The pixel lookups replace UNDEFINED with
 * the defaults, SMALL for emoji and MEDIUM for fonts, because UNDEFINED carries -1 instead of a
 * resource. formatText reads the emoticon size preference, renders emoticons through the
 * application's emoji manager and, when it is given a non-blank highlight, marks that highlight
 * through SpanUtils.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.text.Spanned;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.utils.SpanUtils;

public final class ChatTextFormatter {
    public static final EmojiSize DEFAULT_EMOJI_SIZE = EmojiSize.SMALL;
    public static final FontSize DEFAULT_FONT_SIZE = FontSize.MEDIUM;

    public enum EmojiSize {
        UNDEFINED("undefined", -1),
        SMALL("small", R.dimen.chat_message_emo_size_small),
        MEDIUM("medium", R.dimen.chat_message_emo_size_medium),
        LARGE("large", R.dimen.chat_message_emo_size_large);
        private final String label;
        private final int sizeRes;

        EmojiSize(String label, int sizeRes) {
            this.label = label;
            this.sizeRes = sizeRes;
        }

        public int getSizeRes() {
            return sizeRes;
        }

        /**
         * Matches by label through toString, so "large" gives LARGE. Null, an unknown label or a
         * case mismatch such as "Large" gives UNDEFINED and does not throw as valueOf would.
         */
        public static EmojiSize fromLabel(String label) {
            for (EmojiSize emojiSize : EmojiSize.values()) {
                if (emojiSize.toString().equals(label)) {
                    return emojiSize;
                }
            }

            return UNDEFINED;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public enum FontSize {
        UNDEFINED("undefined", -1),
        SMALL("small", R.dimen.chat_message_font_size_small),
        MEDIUM("medium", R.dimen.chat_message_font_size_medium),
        LARGE("large", R.dimen.chat_message_font_size_large);
        private final String label;
        private final int sizeRes;

        FontSize(String label, int sizeRes) {
            this.label = label;
            this.sizeRes = sizeRes;
        }

        public int getSizeRes() {
            return sizeRes;
        }

        public static FontSize fromLabel(String label) {
            for (FontSize fontSize : FontSize.values()) {
                if (fontSize.toString().equals(label)) {
                    return fontSize;
                }
            }

            return UNDEFINED;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * UNDEFINED has to be swapped for the default here, because its -1 is not a valid resource id
     * for getDimensionPixelSize.
     */
    public static int getEmojiSizePx(EmojiSize emojiSize) {
        if (emojiSize == EmojiSize.UNDEFINED) {
            return RcsApplication.getInstance().getResources().getDimensionPixelSize(DEFAULT_EMOJI_SIZE.getSizeRes());
        } else {
            return RcsApplication.getInstance().getResources().getDimensionPixelSize(emojiSize.getSizeRes());
        }
    }

    public static int getFontSizePx(FontSize fontSize) {
        if (fontSize == FontSize.UNDEFINED) {
            return RcsApplication.getInstance().getResources().getDimensionPixelSize(DEFAULT_FONT_SIZE.getSizeRes());
        } else {
            return RcsApplication.getInstance().getResources().getDimensionPixelSize(fontSize.getSizeRes());
        }
    }

    public static Spanned formatText(String text) {
        return formatText(text, null);
    }

    public static Spanned formatText(String text, String highlight) {
        // The saved preference label goes through fromLabel and then getEmojiSizePx, so a missing
        // or unknown label ends up at the SMALL size. The same pixel value is passed for both size
        // arguments below.
        int emojiSize = getEmojiSizePx(EmojiSize.fromLabel(JoynPreferences.getEmoticonSize(RcsApplication.getInstance())));
        // Emoticon codes become pictures of the chosen size; a text of emoticons only comes back
        // as an EmojiSpannableBuilder, which the bubbles show larger.
        Spanned formatted = RcsApplication.getRcsComponent().getEmojiManager()
                .toSpannable(text == null ? "" : text, emojiSize, emojiSize, true);
        // A null, empty or whitespace-only highlight returns the emoji result unchanged. For
        // example, "  " trims to empty and never reaches SpanUtils.
        if (highlight == null || highlight.trim().isEmpty()) {
            return formatted;
        }
        return SpanUtils.highlight(formatted, highlight);
    }

}
