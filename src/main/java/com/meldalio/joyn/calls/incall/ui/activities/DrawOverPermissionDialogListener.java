/*
 * Handles the buttons of the draw-over-permission dialog. A ticked checkbox stores the
 * never-ask-again preference whichever button was pressed. The positive button opens the system
 * screen that manages this app's overlay permission. The negative button dismisses the dialog and
 * finishes the activity.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CheckBox;

import com.brasavik.rcs.platform.AndroidFactory;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.preferences.JoynPreferences;

final class DrawOverPermissionDialogListener implements BaseDialog.DialogButtonListener {
  final DrawOverPermissionDialogActivity host;

  DrawOverPermissionDialogListener(final DrawOverPermissionDialogActivity ctx) {
    this.host = ctx;
  }

  @Override
  public void onButtonClick(Dialog dialog, int which) {
    boolean neverAskAgain = ((CheckBox)dialog.findViewById(R.id.dialog_checkbox)).isChecked();
    if (neverAskAgain) {
      JoynPreferences.setDrawOverPermissionNeverAskAgain(host.getApplicationContext(), true);
    }

    if (which == DialogInterface.BUTTON_POSITIVE) {
      Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:"+AndroidFactory.getApplicationPackageName()));
      intent.setFlags(0);
      // Request code 23 identifies the settings screen's result when it returns to the activity.
      host.startActivityForResult(intent, 23);
      return;
    }

    // Any other button, such as a neutral one, does nothing beyond the checkbox handling above.
    if (which == DialogInterface.BUTTON_NEGATIVE) {
      dialog.dismiss();
      host.finish();
    }
  }
}
