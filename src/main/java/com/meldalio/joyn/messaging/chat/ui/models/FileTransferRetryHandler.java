/*
 * Callback that retries a chat item's transfer; it unboxes its int argument but otherwise ignores
 * it. MMS messages and MMS parts are resent through sendMmsItem, and items with media content or a
 * fallback file go through handleIncomingTransfer. Any other item is left alone, and the callback
 * always returns Unit.
 */
package com.meldalio.joyn.messaging.chat.ui.models;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class FileTransferRetryHandler extends Lambda implements Function1 {
    final FileTransferViewModel fileTransferModel;
    final ChatItem chatItem;

    FileTransferRetryHandler(FileTransferViewModel fileTransferViewModel, ChatItem chatItem) {
        super(1);
        this.fileTransferModel = fileTransferViewModel;
        this.chatItem = chatItem;
    }

    @Override
    public final Object invoke(Object obj) {
        ((Number) obj).intValue();
        if (this.chatItem.isMms() || this.chatItem.isMmsPart()) {
            FileTransferViewModel.sendMmsItem(this.fileTransferModel, this.chatItem);
        } else if (this.chatItem.hasMediaContent() || this.chatItem.isFallbackFile()) {
            FileTransferViewModel.handleIncomingTransfer(this.fileTransferModel, this.chatItem);
        }
        return Unit.INSTANCE;
    }
}
