/*
 * Runs on the session's executor to accept an incoming file transfer: it shows the transfer's
 * thumbnail as the view's avatar when one exists, attaches the session's listener, and only then
 * accepts the session.
 */
package com.meldalio.joyn.calls.incall;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

final class FileShareAcceptTask implements Runnable {
    final FileShareSession session;

    FileShareAcceptTask(FileShareSession session) {
        this.session = session;
    }

    /** Accepts a file transfer session and shows its thumbnail, if any. */
    @Override
    public final void run() {
        try {
            byte[] thumb = session.transfer.getThumbnail();
            if (thumb != null) {
                BitmapDrawable avatar = new BitmapDrawable(session.context.getResources(),
                        BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
                session.view.setAvatar(avatar);
            }
            session.transfer.addEventListener(session.transferListener);
            session.transfer.acceptSession();
        } catch (Exception e) {
            Timber.i(e, "Error accepting incoming content share session");
        }
        // This is posted after the try block, so the PhoneNumberEvent goes out whether accepting
        // succeeded or threw.
        EventBus.getDefault().post(new PhoneNumberEvent(session.chatId));
    }
}
