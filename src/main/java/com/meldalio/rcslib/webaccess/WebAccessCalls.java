/*
 * Serves web-client call requests by mapping them onto the account controller and enriched-call
 * composer sessions, and answers through the supplied callbacks with HTTP-style codes. A plain
 * voice call goes straight to the account controller. A voice call with pre-call content first
 * fills a composer session and reports its id, then places the call one second later through
 * CsCallStarter posted on a Handler. Sending a picture is handed to PictureDownloadTask on the
 * service scheduler, so its result arrives later. At most one events listener is held at a time,
 * set by subscribe and cleared by unsubscribe.
 */
package com.meldalio.rcslib.webaccess;

import android.Manifest;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import com.brasavik.rcs.utils.AppUtils;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.api.ec.call.CallSession;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessCalls;
import com.calmetra.wmc.webaccess.listeners.WebAccessCallsEventsListener;
import com.calmetra.wmc.webaccess.objects.WebEntry;

import timber.log.Timber;

public class WebAccessCalls implements IWebAccessCalls {
    /**
     * Package-visible so that CsCallStarter can reach the account controller through its owner
     * reference. It also supplies the context for permission checks and the scheduler.
     */
    final AppDependencies service;
    /**
     * Null until subscribe is called and again after unsubscribe; notifications are dropped while
     * it is null.
     */
    private WebAccessCallsEventsListener listener;

    public WebAccessCalls(AppDependencies service) {
        this.service = service;
    }

    protected final void notifyCallOptionsUpdated(String callOptions) {
        if (listener != null) {
            listener.onUpdatedCallOptions(callOptions);
        }
    }

    @Override
    public void acceptCall(String number, SimpleCallsCallback callback) {
        Timber.d("acceptCall: {peer: %1$s}", number);
        //TODO: Accept call
        callback.onResult(true, 501, "Not implemented accept call");
    }

    @Override
    public void acceptVideoShare(int id, String sdp, SimpleCallsCallback callback) {
        Timber.d("acceptVideoShare: {id: %1$s, sdp: %2$s}", id, sdp);
        //TODO: Answer to a video share request.
        callback.onResult(true, 501, "Not implemented accept video share");
    }

    @Override
    public boolean canVideoShare(String peer) {
        //TODO: Verify if it is possible to make a request of video share.
        Timber.d("canVideoShare: {peer: %1$s}", peer);
        return false;
    }

    /**
     * Hangs up only when the current call is with the given number. Otherwise it answers 403
     * without touching any call. The first callback argument is true in both cases.
     */
    @Override
    public void hangUpCall(String number, SimpleCallsCallback callback) {
        Timber.d("hangUpCall: {peer: %1$s}", number);
        int code;
        String description;
        if (service.getAccountController().isInCallWith(number)) {
            service.getAccountController().hangUp();
            code = 200;
            description = "Call finished";
        } else {
            code = 403;
            description = "Not in call with peer";
        }
        callback.onResult(true, code, description);
    }

    @Override
    public void rejectVideoShare(int id) {
        //TODO: Reject a video share request.
        Timber.d("rejectVideoShare: {id: %1$s}", id);
    }

    @Override
    public void sendCallComposerImage(String composerId, WebEntry entry, StartCallCallback callback) {
        String number = entry.getUri().getPeer();
        String callType = entry.getTech();
        String mimeType = entry.getMimeType();
        String remoteUrl = entry.getFileUrl();
        String imageTitle = entry.getFileName();
        Long fileSize = entry.getFileSize();

        Timber.d("sendCallComposerImage: {composerId: %1$s, peer: %2$s, tech: %3$s, mimeType: %4$s, fileUrl: %5$s, filename: %6$s, fileSize: %7$s, validity: %8$s}",
                composerId, number, callType, mimeType, remoteUrl, imageTitle, fileSize, entry.getValidity());
        // Checks run in order: the tech must be "im", the MIME type must map to an image, and
        // storage-write permission must be granted. A failure at each step answers 503, 415 or 403
        // respectively.
        if ("im".equals(callType)) {
            MimeType mType = MimeType.fromMimeType(mimeType);
            if (mType.isImage()) {
                if (AppUtils.hasPermissions(service.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    EnrichedCallApi session = new EnrichedCallApi();
                    Timber.v("sendCallComposerImage: executing...");
                    // The download runs on the scheduler rather than the calling thread. The
                    // callback is invoked later by the task or by ComposerImageCallback, not by
                    // this method.
                    service.getScheduler().execute(new PictureDownloadTask(this, imageTitle, remoteUrl, mimeType, fileSize, composerId, session, number, callback));
                } else {
                    callback.onFailed(403, "Message+ does not have storage permission");
                }
            } else {
                callback.onFailed(415, "File not supported");
            }
        } else {
            callback.onFailed(503, "Operation not supported");
        }
    }

    @Override
    public void startCallWithComposer(String composerId, WebEntry entry, StartCallCallback callback) {
        String number = entry.getUri().getPeer();
        String callType = entry.getTech();
        String protocol = entry.getCallType();
        Boolean isImportant = entry.isImportant();
        String text = entry.getSubject();
        // The value -1 marks a coordinate as absent, just as null does. For example, latitude -1
        // with longitude 2.35 gives lat null, so no location is sent below.
        Double lat = (entry.getLatitude() == null || entry.getLatitude() == -1) ? null : entry.getLatitude();
        Double lng = (entry.getLongitude() == null || entry.getLongitude() == -1) ? null : entry.getLongitude();
        String fileUrl = entry.getFileUrl();
        String mimeType = entry.getMimeType();

        Timber.d("startCallWithComposer: {currentComposerId: %1$s, peer: %2$s, callType: %3$s, tech: %4$s, important: %5$s, text: %6$s, latitude: %7$s, longitude: %8$s, mimeType: %9$s, fileUrl: %10$s, filename: %11$s, fileSize: %12$s, validity: %13$s}",
                composerId, number, protocol, callType, isImportant, text, lat, lng, mimeType, fileUrl, entry.getFileName(), entry.getFileSize(), entry.getValidity());

        // Pre-call content exists when the call type is not "gsm", the call is important, the
        // subject has non-whitespace text, either coordinate is set, or a file URL is given. For
        // example, a gsm call whose subject is "  " and has nothing else falls through to the
        // plain-call branch.
        if (!"gsm".equals(protocol) || isImportant ||
                (!TextUtils.isEmpty(text) && TextUtils.getTrimmedLength(text) != 0) ||
                (lat != null) || (lng != null) || !TextUtils.isEmpty(fileUrl)) {
            // Only gsm calls over the "im" tech take pre-call content. Every other request with
            // content, including any non-gsm call type, answers 503.
            if ("gsm".equals(protocol) && "im".equals(callType)) {
                //voice call + pre-call
                if (AppUtils.hasPermissions(service.getContext(), Manifest.permission.CALL_PHONE)) {
                    EnrichedCallApi session = new EnrichedCallApi();
                    try {
                        Timber.d("startCallWithComposer: Executing...");
                        CallSession call;
                        // Reuses the composer session the client already holds, for instance one
                        // opened by sendCallComposerImage, or opens a new one for the number.
                        if (composerId != null) {
                            call = EnrichedCallApi.getCallComposerSession(composerId);
                        } else {
                            call = EnrichedCallApi.startCallComposerSession(number);
                        }
                        //send required data
                        call.setImportant(isImportant);
                        //Text
                        call.setSubject(text);
                        //Location
                        if ((lat != null) && (lng != null)) {
                            Location location = new Location("");
                            location.setLatitude(lat);
                            location.setLongitude(lng);
                            call.updateLocation(location);
                        }
                        //Picture
                        if ((fileUrl != null) && MimeType.fromMimeType(mimeType).isImage()) {
                            Timber.d("startCallWithComposer. Found picture to be used.");
                        } else {
                            Timber.d("startCallWithComposer. Not found any picture to be used.");
                            call.removePicture();
                        }
                        // The session is marked started and its id is reported before the call
                        // itself is placed.
                        call.setCallStarted();
                        //Callback provides the call id
                        String callId = call.getSessionId();
                        callback.onCallResult(callId);
                        Timber.d("startCallWithComposer. Start CS call.");
                        // The CS call is started after a short delay
                        new Handler().postDelayed(new CsCallStarter(this, number), 1000L);
                    } catch (Exception e) {
                        // On any setup error the client receives 500, yet the call is still placed
                        // at once as a plain call without pre-call data.
                        Timber.d(e, "Error in pre-call setup.");
                        callback.onFailed(500, "Error setting up the call");
                        service.getAccountController().startCall(number);
                    }
                } else {
                    callback.onFailed(403, "Message+ does not have call permission");
                }
            } else {
                callback.onFailed(503, "Operation not supported");
            }
        } else {
            // In the plain-call path no composer session is created, and the callback receives a
            // null call id.
            Timber.d("startCallWithComposer: No pre-call info found. Starting GSM call as regular call.");
            if (AppUtils.hasPermissions(service.getContext(), Manifest.permission.CALL_PHONE)) {
                service.getAccountController().startCall(number);
                callback.onCallResult(null);
            } else {
                callback.onFailed(403, "Message+ does not have call permission");
            }
        }


    }

    @Override
    public void startVideoShare(String number, String optionalSdpOffer, SimpleCallsCallback callback) {
        //TODO: Start a video share session.
        Timber.d("startVideoShare: {peer: %1$s, sdp: %2$s}", number, optionalSdpOffer);
        callback.onResult(true, 501, "Not implemented start video share");
    }

    @Override
    public void subscribe(WebAccessCallsEventsListener listener) {
        // Replaces any earlier listener, so only the latest subscriber is notified.
        this.listener = listener;
    }

    @Override
    public void terminateVideoShare(int id) {
        //TODO: Terminate video share session
        Timber.d("terminateVideoShare: {id: %1$s}", id);
    }

    @Override
    public void unsubscribe() {
        listener = null;
    }

}
