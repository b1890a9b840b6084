/*
 * Static entry points for starting geolocation, image and live video sharing with a mobile peer,
 * and for finding an existing sharing session by ID. Each start method checks its arguments, then
 * that a Core instance exists, then the IMS connection. It then asks the core rich call service to
 * initiate the session, records it in the RichCall provider, and wraps it in the API-facing
 * handler. CoreException, and IOException for images, are rethrown as ApiException carrying the
 * same message. The lookup methods need a Core instance but not an IMS connection. Each returns a
 * new wrapper around the first session whose ID and class both match.
 */
package com.meldalio.rcslib.core.api.richcall;

import android.text.TextUtils;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.GeolocContent;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingSession;
import com.brasavik.rcs.core.ims.service.richcall.geoloc.GeolocTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.image.ImageTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.video.VideoStreamingSession;
import com.brasavik.rcs.platform.file.FileFactory;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.IdGenerator;
import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.api.ClientApi;
import com.meldalio.rcslib.core.api.CoreUnavailableException;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.io.IOException;
import java.util.Iterator;

public final class RichCallSessions extends ClientApi {

    /**
     * A null or non-mobile peer gives IllegalArgumentException. A missing Core gives
     * CoreUnavailableException. No IMS connection gives ApiException.
     */
    public static GeolocSession startGeolocSharing(PhoneNumber peer, GeolocPush push) throws ApiException {
        if (peer == null || !peer.isMobile()) {
            throw new IllegalArgumentException();
        } else if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        } else if (!Core.isImsConnected()) {
            throw new ApiException("Core is not connected to IMS");
        } else {
            try {
                // A fresh message ID is embedded in the geolocation document sent as the session
                // content.
                String msgId = IdGenerator.generateMessageID();
                String doc = ChatUtils.buildGeolocDocument(push, ImsModule.IMS_USER_PROFILE.getPublicUri(), msgId);
                // The declared size is the length of the same encoded bytes that form the content
                // body, so the two always agree.
                GeolocContent content = new GeolocContent("geolocation_push.xml", doc.getBytes().length, doc.getBytes());
                GeolocTransferSession session = Core.getInstance().getRichcallService().initiateGeolocSharingSession(peer.getNumber(), content, push);
                // The call is recorded only after initiation returned, so a CoreException leaves
                // nothing in the RichCall provider.
                RichCall.getInstance().addCall(peer.getNumber(), session.getSessionID(), 9, session.getContent(), 0);
                return new GeolocSessionHandler(session);
            } catch (CoreException e) {
                throw new ApiException(e.getMessage());
            }
        }
    }

    /**
     * An empty or null url is rejected along with an invalid peer.
     */
    public static ImageSession startImageSharing(PhoneNumber peer, String url) throws ApiException {
        if (peer == null || !peer.isMobile() || TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException();
        } else if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        } else if (!Core.isImsConnected()) {
            throw new ApiException("Core is not connected to IMS");
        } else {
            try {
                // The file size is read from the file description before the content object is
                // built. An IOException from that lookup ends up as an ApiException.
                MmContent fileContent = ContentManager.createMmContentFromUrl(url, FileFactory.getFactory().getFileDescription(url).getSize());
                ImageTransferSession session = Core.getInstance().getRichcallService().initiateImageSharingSession(peer.getNumber(), fileContent, true);
                RichCall.getInstance().addCall(peer.getNumber(), session.getSessionID(), 9, session.getContent(), 0);
                return new ImageSessionHandler(session);
            } catch (CoreException | IOException e) {
                throw new ApiException(e.getMessage());
            }
        }
    }

    /**
     * settings is passed straight to the rich call service and is not checked here.
     */
    public static VideoShareSession startVideoSharing(PhoneNumber peer, VideoOfferSettings settings) throws ApiException {
        if (peer == null || !peer.isMobile()) {
            throw new IllegalArgumentException();
        } else if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        } else if (!Core.isImsConnected()) {
            throw new ApiException("Core is not connected to IMS");
        } else {
            try {
                VideoStreamingSession session = Core.getInstance().getRichcallService().initiateLiveVideoSharingSession(peer.getNumber(), settings);
                RichCall.getInstance().addCall(peer.getNumber(), session.getSessionID(), 9, session.getContent(), 0);
                return new VideoShareSessionAdapter(session);
            } catch (CoreException e) {
                throw new ApiException(e.getMessage());
            }
        }
    }

    /**
     * Returns a new adapter on every call, so a listener added to one returned object is not seen
     * by another.
     */
    public static VideoShareSession getVideoSession(String sessionId) throws ApiException {
        if (TextUtils.isEmpty(sessionId)) {
            throw new IllegalArgumentException();
        } else if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        } else {
            Iterator<ContentSharingSession> sessionIterator = Core.getInstance().getRichcallService().getCShSessions().iterator();
            while (sessionIterator.hasNext()) {
                ContentSharingSession session = sessionIterator.next();
                // A session with the right ID but another class is skipped. If no match is found,
                // the loop ends in the not-found ApiException.
                if (sessionId.equals(session.getSessionID()) && (session instanceof VideoStreamingSession)) {
                    return new VideoShareSessionAdapter((VideoStreamingSession) session);
                }
            }
            throw new ApiException("Session " + sessionId + " not found.");
        }
    }

    public static ImageSession getImageSession(String sessionId) throws ApiException {
        if (TextUtils.isEmpty(sessionId)) {
            throw new IllegalArgumentException();
        } else if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        } else {
            Iterator<ContentSharingSession> sessionIterator = Core.getInstance().getRichcallService().getCShSessions().iterator();
            while (sessionIterator.hasNext()) {
                ContentSharingSession session = sessionIterator.next();
                // The ID and ImageTransferSession type must both match, as in getVideoSession.
                if (sessionId.equals(session.getSessionID()) && (session instanceof ImageTransferSession)) {
                    return new ImageSessionHandler((ImageTransferSession) session);
                }
            }
            throw new ApiException("Session " + sessionId + " not found.");
        }
    }

    public static GeolocSession getGeolocSession(String sessionId) throws ApiException {
        if (TextUtils.isEmpty(sessionId)) {
            throw new IllegalArgumentException();
        } else if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        } else {
            Iterator<ContentSharingSession> sessionIterator = Core.getInstance().getRichcallService().getCShSessions().iterator();
            while (sessionIterator.hasNext()) {
                ContentSharingSession session = sessionIterator.next();
                // The ID and GeolocTransferSession type must both match, as in getVideoSession.
                if (sessionId.equals(session.getSessionID()) && (session instanceof GeolocTransferSession)) {
                    return new GeolocSessionHandler((GeolocTransferSession) session);
                }
            }
            throw new ApiException("Session " + sessionId + " not found.");
        }
    }
}
