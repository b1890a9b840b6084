/*
 * Receives rich content that an input method commits into the chat edit text and hands the
 * content's link URI to the edit text's listener as a sent image.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.os.Bundle;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;

final class CommitContentListener implements InputConnectionCompat.OnCommitContentListener {

    final ChatCustomEditText editText;

    CommitContentListener(ChatCustomEditText editText) {
        this.editText = editText;
    }

    @Override
    public final boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        if (inputContentInfo.getLinkUri() != null) {
            editText.listener.onImageSent(inputContentInfo.getLinkUri());
        }
        // Returns true in every case, so the input method treats the content as consumed even when
        // no link URI was given.
        return true;
    }

}
