/*
 * Saves the drawer's display-name field as the user's profile display name when the field loses
 * focus. It then hides the keyboard and refreshes the shown name; gaining focus does nothing.
 */
package com.meldalio.joyn.start.ui.fragments;

import android.view.View;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.rcslib.utils.ViewUtils;
import timber.log.Timber;

final class AliasFocusListener implements View.OnFocusChangeListener {

    final NavigationDrawerFragment fragment;

    AliasFocusListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            String alias = fragment.displayNameField.getText().toString();
            Timber.d("Changed alias to %1$s", alias);
            // The text is passed exactly as read, with no trimming or empty check.
            RcsSettings.getInstance().setUserProfileImsDisplayName(alias);
            ViewUtils.hideKeyboardAndFocus(fragment.displayNameField, null);
            fragment.updateDisplayName();
        }
    }
}
