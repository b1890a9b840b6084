/*
 * Presenter for one in-call image share, which is incoming when incomingSessionId is non-blank.
 * release either looks up the incoming session and accepts it through ImageShareAcceptTask on the
 * injected executor, or starts an outgoing share to the contact and attaches ImageShareListener.
 * setActive hands teardown to ImageShareCancelTask, which cancels through destroySession.
 * imageSession is the state that the listener and both tasks read and clear.
 */
package com.meldalio.joyn.calls.incall;

import android.content.Context;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.richcall.ImageSession;
import com.meldalio.rcslib.core.api.richcall.ImageSessionListener;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ImageShareSession extends CallControlPresenter {

    ScheduledThreadPoolExecutor executor;
    RichCallSessions imageShareApi;
    private Context context;
    String contact;
    ImageSession imageSession;
    private String sessionId;
    private boolean incoming;

    ImageSessionListener listener = new ImageShareListener(ImageShareSession.this);
    private String incomingSessionId;

    public ImageShareSession(Context context, String contact, String sessionId, String incomingSessionId, CallControlView view) {
        super(view);
        RcsApplication.getRcsComponent().inject(this);
        this.context = context;
        this.contact = contact;
        this.sessionId = sessionId;
        this.incomingSessionId = incomingSessionId;
        // incoming stays false for a null, empty or blank id, and isActive reports this flag.
        if (!StringUtils2.isBlank(incomingSessionId))
            this.incoming = true;
    }

    /** Detaches from the current image share session, optionally cancelling it. */
    void destroySession(boolean cancel) {
        try {
            if (imageSession != null) {
                imageSession.removeListener();
                if (cancel) {
                    Timber.d("Cancelling image share session...");
                    imageSession.cancelSession();
                }
                // Clearing the reference makes a second call only log that no session was found.
                imageSession = null;
            } else
                Timber.d("Not possible destroy image share session. Session not found.");
        } catch (Exception ex) {
            Timber.w("Error while destroying image share session.");
        }
    }

    @Override
    public final void setActive(boolean active) {
        Timber.d("Close image share session");
        // The active argument is ignored here; teardown always cancels.
        executor.execute(new ImageShareCancelTask(ImageShareSession.this));
    }

    @Override
    public final boolean isActive() {
        return incoming;
    }

    @Override
    public final void release() {
        if (incoming)
            try {
                imageSession = RichCallSessions.getImageSession(incomingSessionId);
                // With no live session for the id, the view returns to its started state instead
                // of accepting.
                if (imageSession == null)
                    view.showStarted();
                else
                    executor.execute(new ImageShareAcceptTask(ImageShareSession.this));
            } catch (Exception e) {
                // Incoming failures are only logged, which leaves the view as it was.
                Timber.i(e, "Error initiating incoming content share session");
            }
        else
            try {
                imageSession = RichCallSessions.startImageSharing(PhoneNumber.parse(contact), sessionId);
                // Only the outgoing path attaches the listener here; the incoming path attaches it
                // in ImageShareAcceptTask before accepting.
                imageSession.addListener(listener);
            } catch (Exception ex) {
                Timber.i(ex, "Error initiating outgoing content share session");
                view.showStarted();
            }
    }
}
