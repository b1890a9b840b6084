/*
 * Adapts a one-argument callback for the personalization screen: the value passed in is cast to
 * EmojiSize and handed to setEmoticonSize on the activity given at construction, and the callback
 * returns Unit.
 */
package com.meldalio.joyn.preferences.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter.EmojiSize;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class EmoticonSizeChangedHandler extends Lambda implements Function1 {
    EmoticonSizeChangedHandler(PersonalizationPreferencesActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        // A value of any other type fails this cast with ClassCastException.
        EmojiSize size = (EmojiSize)value;
        PersonalizationPreferencesActivity.setEmoticonSize(this.activity, size);
        return Unit.INSTANCE;
    }

    final PersonalizationPreferencesActivity activity;
}
