/*
 * Supplies a group media item's file extension in uppercase, or null when its MIME type hides
 * extensions.
 */
package com.meldalio.joyn.messaging.chat.ui.models

import com.meldalio.rcslib.core.files.FilePathUtils

class FileExtensionProvider(private val detailsState: GroupChatDetailsViewModel.GroupMediaItem) : () -> String? {
    override fun invoke(): String? {
        return if (detailsState.mimeType.hidesExtension()) {
            null
        } else FilePathUtils.getFileExtension(detailsState.content).uppercase()
    }
}
