/*
 * Callback the personalization adapter receives in onCreate: it casts the value to FontSize,
 * passes it to setTextFont on the activity given at construction, and returns Unit.
 */
package com.meldalio.joyn.preferences.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter.FontSize;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class TextFontChangedHandler extends Lambda implements Function1 {
    TextFontChangedHandler(PersonalizationPreferencesActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        // A value of any other type fails here with ClassCastException.
        FontSize font = (FontSize)value;
        PersonalizationPreferencesActivity.setTextFont(this.activity, font);
        return Unit.INSTANCE;
    }

    final PersonalizationPreferencesActivity activity;
}
