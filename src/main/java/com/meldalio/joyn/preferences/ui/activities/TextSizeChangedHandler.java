/*
 * Despite its name, this callback changes the UI theme. The value is read as a Number, converted
 * to int and passed to setUiTheme, which recreates the activity when the theme differs.
 */
package com.meldalio.joyn.preferences.ui.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class TextSizeChangedHandler extends Lambda implements Function1 {
    TextSizeChangedHandler(PersonalizationPreferencesActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        int theme = ((Number)value).intValue();
        PersonalizationPreferencesActivity.setUiTheme(this.activity, theme);
        return Unit.INSTANCE;
    }

    final PersonalizationPreferencesActivity activity;
}
