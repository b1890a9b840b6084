/*
 * Builds the non-cancelable provisioning-problem info dialog that ProvisioningMonitor shows as an
 * overlay. A non-blank message passed in takes precedence over the numeric reason. Otherwise the
 * reason picks a set of string resources for the title, message and button label. The dialog is
 * themed from a stored UI theme preference and carries a DialogDismissListener that holds the
 * dialog itself.
 */
package com.meldalio.joyn.provisioning;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

public final class ProvisioningDialogs {
    /**
     * Synchronized on the class, so concurrent callers build their dialogs one at a time; a blank
     * or null title and message fall back to resource strings, so the caller may pass either as
     * null.
     */
    public static synchronized Dialog getProblemsDialog(Context context, int reason, String title, String message) {

        Timber.v("Get provisioning problems dialog!", new Object[0]);

        String dialogTitle;
        String dialogMessage;
        int buttonTextResId;

        // Example: reason 8 with message "Try later" and a blank title gives "Try later", the
        // generic provisioning title and the connectivity button label; the reason is read only
        // when the message is blank.
        if (!StringUtils2.isBlank(message)) {
            dialogMessage = message;
            if (StringUtils2.isBlank(title)) {
                dialogTitle = context.getString(R.string.provisioning_problems_dialog_title);
            } else {
                dialogTitle = title;
            }
            buttonTextResId = R.string.connectivity_problems_dialog_button;

        } else {
            // Only reasons 5, 8 and 9 have their own strings; every other reason, including 0 and
            // -1, gets the generic provisioning title, subtitle and button.
            if (reason == 5) {
                dialogTitle = context.getString(R.string.connectivity_problems_dialog_title);
                dialogMessage = context.getString(R.string.connectivity_problems_dialog_subtitle);
                buttonTextResId = R.string.connectivity_problems_dialog_button;

            } else if (reason == 8) {
                dialogTitle = context.getString(R.string.provisioning_rcs_client_in_dormant_state_title);
                dialogMessage = context.getString(R.string.provisioning_rcs_client_in_dormant_state_subtitle);
                buttonTextResId = R.string.provisioning_rcs_client_in_dormant_state_button;

            } else if (reason == 9) {
                dialogTitle = context.getString(R.string.provisioning_rcs_client_and_configuration_query_disabled_title);
                dialogMessage = context.getString(R.string.provisioning_rcs_client_and_configuration_query_disabled_subtitle);
                buttonTextResId = R.string.provisioning_rcs_client_and_configuration_query_disabled_button;
            } else {
                dialogTitle = context.getString(R.string.provisioning_problems_dialog_title);
                dialogMessage = context.getString(R.string.provisioning_problems_dialog_subtitle);
                buttonTextResId = R.string.provisioning_problems_dialog_button;
            }
        }

        // The theme id comes from the "pref_ui_theme" int preference and defaults to 4 when it is
        // unset; wrapping the caller's context applies the theme without changing that context.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, ThemeUtils.getTheme(JoynPreferences.getIntPref(context, "pref_ui_theme", 4)));
        Dialog dialog = new InfoDialog.Builder(themeWrapper)
                .setTitleText(dialogTitle)
                .setMessageText(dialogMessage)
                .setButtonLabelRes(buttonTextResId)
                .create();
        // The listener holds this same dialog, so any dismissal calls dismiss() on it once more.
        dialog.setOnDismissListener(new DialogDismissListener(dialog));
        // Non-cancelable, so the back key does not close the dialog.
        dialog.setCancelable(false);
        return dialog;
    }
}
