/*
 * Wraps sending a file as a chat task: calling it hands the file transfer for its chat to the
 * controller's sendFile.
 */
package com.meldalio.joyn.messaging.chat.rcs.tasks

import com.meldalio.joyn.messaging.chat.FileTransfer
import com.meldalio.joyn.messaging.chat.rcs.RcsChatController
import com.meldalio.rcslib.core.api.messaging.ChatId

data class RequestFileTransferFallbackTask(
        override val chatId: ChatId,
        private val chatSessionManager: RcsChatController,
        private val fileTransfer: FileTransfer
) : ChatTask(chatId) {
    override fun call(): Boolean {
        chatSessionManager.sendFile(chatId, fileTransfer)
        // True is returned once sendFile returns; nothing from that call is read.
        return true
    }

    override fun canExecute(): Boolean {
        return true
    }

}
