package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spanned;
import android.util.AttributeSet;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;
import com.meldalio.rcslib.utils.SpanUtils;
import com.meldalio.rcslib.utils.StringUtils2;

import javax.inject.Inject;

/**
 * Emoticon View which uses {@link EmojiManager} internally to view "emoticon" images.
 *
 */
public class EmoticonTextView extends AppCompatTextView {

    @Inject
    EmojiManager emojiParser;

    private String[] emoticonCodes;

    private boolean emoticonsEnabled;

    public EmoticonTextView(Context context) {
        super(context);
        init(context, null);
    }

    public EmoticonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmoticonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor injection is skipped, so emojiParser stays null there; setText
        // checks isInEditMode for the same reason.
        if (isInEditMode())
            return; // no view relevant code here

        RcsApplication.getRcsComponent().inject(this);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmoticonTextView);

            // Index 0 of the styleable; a missing attribute means enabled. Without attrs the flag
            // keeps its field default, false.
            emoticonsEnabled = a.getBoolean(0, true);

            a.recycle();
        }
    }

    /**
     * Disables emoticon rendering.
     */
    public final void disableEmoticons() {
        emoticonsEnabled = false;
    }

    public final void setTextWithEmoticons(String text, String... emoticons) {
        // The codes persist and are applied to every later setText until replaced here again.
        emoticonCodes = emoticons;
        setText(text);
    }

    // all other setText methods eventually forward to this one
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (StringUtils2.isBlank(text) || isInEditMode()) {
            super.setText(text, type);
        } else if (text instanceof Spanned) {
            // A spanned object has already been parsed; set it without parsing again.
            super.setText(text, type);
        } else {
            // Text size rounded up to whole pixels, e.g. 14.2 becomes 15; -1 is passed instead
            // when emoticons are disabled.
            int px = (int) Math.ceil(getTextSize());
            Spanned spannedText = SpanUtils.format(emojiParser, text.toString(), emoticonsEnabled ? px : -1, false, emoticonCodes);
            // When the parsed text holds no image span, the parsed spans are discarded and the raw
            // text is highlighted with the same codes instead.
            if (!SpanUtils.containsImageSpan(spannedText)) {
                spannedText = SpanUtils.highlight(text.toString(), emoticonCodes);
            }

            super.setText(spannedText, type);
        }
    }
}
