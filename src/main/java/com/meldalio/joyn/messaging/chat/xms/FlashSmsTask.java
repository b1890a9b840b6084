/*
 * Shows a flash SMS in a dialog once MmsSmsManager posts this to the main looper. The dialog is
 * themed from the pref_ui_theme preference, with 4 as the default, and gets the message values as
 * given.
 */
package com.meldalio.joyn.messaging.chat.xms;

import android.content.ContentValues;
import android.view.ContextThemeWrapper;

import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.messaging.chat.ui.dialogs.FlashSmsDialog;
import com.meldalio.joyn.preferences.JoynPreferences;

final class FlashSmsTask implements Runnable {
    final MmsSmsManager manager;
    final ContentValues values;

    FlashSmsTask(MmsSmsManager manager, ContentValues values) {
        this.manager = manager;
        this.values = values;
    }

    @Override
    public final void run() {
        FlashSmsDialog dialog = new FlashSmsDialog(new ContextThemeWrapper(manager.context,
                ThemeUtils.getTheme(JoynPreferences.getIntPref(manager.context, "pref_ui_theme", 4))),
                values);
        dialog.show();
    }
}
