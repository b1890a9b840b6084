/*
 * Adds a finished transfer's file to the attachments preview, then sets up the compose area for
 * it.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.FileTransfer;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.MessageChannel;

final class AttachFileRunnable implements Runnable {
    final ChatOne2OneActivity activity;
    final FileTransfer transfer;

    AttachFileRunnable(ChatOne2OneActivity chatOne2OneActivity, FileTransfer fileTransfer) {
        this.activity = chatOne2OneActivity;
        this.transfer = fileTransfer;
    }

    @Override
    public final void run() {
        this.activity.mmsAttachmentsPreview.addAttachment(this.transfer.getFilePath());
        // With the camera disabled, the compose mode switches to MMS; otherwise only the preview
        // is shown. Either way, the send button is refreshed afterward.
        if (!this.activity.isCameraEnabled()) {
            this.activity.changeComposeMode(MessageChannel.MMS);
        } else {
            this.activity.showAttachmentsPreview();
        }
        this.activity.updateSendButton();
    }
}
