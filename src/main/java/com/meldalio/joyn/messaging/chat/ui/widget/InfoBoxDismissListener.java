/*
 * On click, calls hideAndShow(0) on the InfoBox and then dismiss, in that order.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

final class InfoBoxDismissListener implements View.OnClickListener {
    final InfoBox infoBox;

    InfoBoxDismissListener(InfoBox infoBox) {
        this.infoBox = infoBox;
    }

    @Override
    public final void onClick(View view) {
        infoBox.hideAndShow(0);
        infoBox.dismiss();
    }
}
