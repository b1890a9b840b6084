/*
 * Click handler that hides the MMS attachments preview it was built with, whichever view was
 * clicked.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

/**
 * Обработчик нажатия, скрывающий предпросмотр MMS-вложений.
 */
final class MmsPreviewClickListener implements View.OnClickListener {

    final MmsAttachmentsPreview preview;

    MmsPreviewClickListener(MmsAttachmentsPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View view) {
        preview.hide();
    }
}
