package com.meldalio.joyn.preferences.ui.widget;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meldalio.joyn.contacts.ContactSettings;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter;
import kotlin.jvm.functions.Function1;

/**
 * Sends a radio change to the adapter callback that matches the type of the checked button's tag.
 */
final class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final PersonalizationPreferencesAdapter adapter;

    RadioCheckedListener(PersonalizationPreferencesAdapter personalizationPreferencesAdapter) {
        this.adapter = personalizationPreferencesAdapter;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        RadioButton button = (RadioButton) radioGroup.findViewById(i);
        Object tag;
        // findViewById can return null, such as after the group is cleared. The null tag then
        // matches no type and nothing happens.
        if (button != null) {
            tag = button.getTag();
        } else {
            tag = null;
        }
        Function1 listener;
        if (tag instanceof ChatTextFormatter.FontSize) {
            listener = PersonalizationPreferencesAdapter.getOnTextSizeChanged(this.adapter);
        } else if (tag instanceof ChatTextFormatter.EmojiSize) {
            listener = PersonalizationPreferencesAdapter.getOnEmoticonSizeChanged(this.adapter);
        } else if (tag instanceof ContactSettings.SortOrder) {
            // Sort order calls its callback directly and returns, so it never reaches the shared
            // call at the end.
            PersonalizationPreferencesAdapter.getOnContactsOrderChanged(this.adapter).a(tag);
            return;
        } else {
            return;
        }
        listener.invoke(tag);
    }
}
