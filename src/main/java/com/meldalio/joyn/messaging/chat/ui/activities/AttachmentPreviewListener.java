/*
 * When the attachments preview is hidden, switches compose back to SMS and refreshes the send
 * button, undoing the MMS switch that AttachFileRunnable makes when the camera is disabled.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.widget.MmsAttachmentsPreview;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.MessageChannel;

final class AttachmentPreviewListener implements MmsAttachmentsPreview.OnHideListener {
    final ChatOne2OneActivity activity;

    AttachmentPreviewListener(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onHidden() {
        this.activity.changeComposeMode(MessageChannel.SMS);
        this.activity.updateSendButton();
    }
}
