/*
 * Turns image sharing callbacks into view updates for one ImageShareSession. Every callback except
 * progress posts a PhoneNumberEvent for the session's contact. Termination, error and abort first
 * detach through destroySession(false), without cancelling, then return the view to its started
 * state, or to ended when the remote declined.
 */
package com.meldalio.joyn.calls.incall;

import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.meldalio.rcslib.core.api.richcall.ImageSessionListener;

import org.greenrobot.eventbus.EventBus;

final class ImageShareListener implements ImageSessionListener {
    final ImageShareSession session;

    ImageShareListener(ImageShareSession session) {
        this.session = session;
    }

    @Override
    public final void onSessionTerminatedByRemote() {
        EventBus.getDefault().post(new PhoneNumberEvent(session.contact));
        session.destroySession(false);
        session.view.showStarted();
    }

    @Override
    public final void onSharingError(int reason) {
        EventBus.getDefault().post(new PhoneNumberEvent(session.contact));
        session.destroySession(false);
        // Unlike file transfers, errors other than a decline show the started state rather than an
        // error view.
        if (reason == ContentSharingError.SESSION_INITIATION_DECLINED) {
            session.view.showEnded();
        } else {
            session.view.showStarted();
        }
    }

    @Override
    public final void onSharingProgress(long completed, long total) {
        session.view.setPlaybackPosition(completed, total);
    }

    @Override
    public final void onContentTransfered(String filePath) {
        EventBus.getDefault().post(new PhoneNumberEvent(session.contact));
        session.view.setDisplayName(filePath);
    }

    @Override
    public final void onSessionStarted() {
        EventBus.getDefault().post(new PhoneNumberEvent(session.contact));
        session.view.reset();
    }

    @Override
    public final void onSessionAborted(int reason) {
        EventBus.getDefault().post(new PhoneNumberEvent(session.contact));
        session.destroySession(false);
        session.view.showStarted();
    }
}
