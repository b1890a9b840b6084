/*
 * Static entry points that start, find and resume enriched-call sessions through the core's
 * enriched calling service, returning library-side wrappers around them. Each start method first
 * checks its argument, then that a core instance exists, then that IMS is connected. It then tries
 * the Crane variant and falls back to the pre-Crane one on any exception, records the call in
 * RichCall, and wraps the session. Lookups scan the service's session lists by session ID.
 * Reconnects hand a one-shot task to a timer that fires five seconds later.
 */
package com.meldalio.rcslib.core.api.enrichedcall;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.CallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.OriginatingCallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.PreCraneCallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callcomposer.PreCraneOriginatingCallComposerSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.OriginatingSharedMapSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.SharedMapSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.OriginatingSharedSketchSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.SharedSketchSession;
import com.brasavik.rcs.core.ims.service.ec.callunanswered.OriginatingCallUnansweredSession;
import com.brasavik.rcs.core.ims.service.ec.callunanswered.PreCraneOriginatingCallUnansweredSession;
import com.brasavik.rcs.platform.file.FileFactory;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.api.ClientApi;
import com.meldalio.rcslib.core.api.CoreUnavailableException;
import com.meldalio.rcslib.core.api.ec.call.CallListener;
import com.meldalio.rcslib.core.api.ec.call.CallSession;
import com.meldalio.rcslib.core.api.ec.observer.ObserverRegistrar;
import com.meldalio.rcslib.core.api.ec.callshare.map.MapControl;
import com.meldalio.rcslib.core.api.ec.callshare.map.MapListener;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchListener;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchSession;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Provides enriched call operations
 */

public final class EnrichedCallApi extends ClientApi
{

	/**
	 * Initiate a call composer session to a contact
	 *
	 * @param contact
	 * @param listener
	 * @return CallSession
	 * @throws ApiException
	 */

	public static CallSession startCallComposerSession(PhoneNumber contact, CallListener listener) throws ApiException
	{
		// The checks run in a fixed order with distinct types: a null contact throws
		// IllegalArgumentException, a missing core throws CoreUnavailableException, and no IMS
		// connection throws a plain ApiException.
		if (contact == null) {
			throw new IllegalArgumentException();
		}

		if (Core.getInstance() == null) {
			throw new CoreUnavailableException();
		}

		if (Core.isImsConnected() == false) {
			throw new ApiException("Core is not connected to IMS");
		}

		Timber.i("Initiate a call composer session with %s", contact);

		// Only CoreException is turned into ApiException here. It can come from the pre-Crane
		// fallback or from the later calls, while other exceptions from those steps pass up
		// unchanged.
		try {
			ImsServiceSession session;
			CallComposerSessionAdapter session_adapter;
			// Any exception from the Crane attempt triggers the pre-Crane attempt, including a
			// failed cast if the service returns another session type. That first exception is
			// neither logged nor kept.
			try {
				Timber.i("Start call composer session (Crane)...");
				session = Core.getInstance().getEnrichedCallingService().initiateCallComposerSession(contact.getNumber());
				session_adapter = new CallComposerSessionAdapter((OriginatingCallComposerSession) session);
			} catch (Exception e) {
				Timber.i("Not possible start call composer session (Crane). Try fallback to pre-Crane...");

				session = Core.getInstance().getEnrichedCallingService().initiatePreCraneCallComposerSession(contact.getNumber());
				session_adapter = new CallComposerSessionAdapter((PreCraneOriginatingCallComposerSession) session);
			}

			// The call is recorded in RichCall under the contact's number and session ID before
			// the session starts. The listener is attached before startSession, so the adapter
			// already holds it once the session is running.
			RichCall.getInstance().addCall(contact.getNumber(), session.getSessionID(), 108, null, 0);
			session_adapter.setListener(listener);
			session.startSession();
			return session_adapter;
		} catch (CoreException e) {
			throw new ApiException(e.getMessage());
		}
	}

	/**
	 * Initiate a call composer session to a contact
	 *
	 * @param contactNumber
	 * @return CallSession
	 * @throws ApiException
	 */

	public static CallSession startCallComposerSession(String contactNumber) throws ApiException
	{
		// Parses the string into a PhoneNumber and delegates with a null listener.
		PhoneNumber contact = PhoneNumber.parse(contactNumber);
		return startCallComposerSession(contact, null);
	}

	/**
	 * Retrieve the call composer sessions with a specific contact
     *
     * @param contact
	 * @return List<CallSession>
	 * @throws ApiException
	 */

	public static List<CallSession> getCallComposerSessionsWith(PhoneNumber contact) throws ApiException
	{
		// Unlike the start methods, this does not check the IMS connection.
		if (Core.getInstance() == null) {
			throw new CoreUnavailableException();
		}

		// Crane sessions come first, then pre-Crane ones. Null entries are skipped, and no match
		// gives an empty list. A null contact fails inside the try and, like any other error here,
		// surfaces as an ApiException carrying the original message.
		try {
			List<CallSession> sessions_adapters = new ArrayList<CallSession>();
			for (CallComposerSession s : (Core.getInstance().getEnrichedCallingService().getCallComposerSessionsWith(contact
					.getNumber()))) {
				if (s != null) {
					sessions_adapters.add(new CallComposerSessionAdapter(s));
				}
			}

			for (PreCraneCallComposerSession s : (Core.getInstance().getEnrichedCallingService().getPreCraneCallComposerSessionsWith(
					contact.getNumber()))) {
				if (s != null) {
					sessions_adapters.add(new CallComposerSessionAdapter(s));
				}
			}
			return sessions_adapters;
		} catch (Exception e) {
			throw new ApiException(e.getMessage());
		}
	}


	/**
	 * Retrieve a call composer session by its ID
	 *
	 * @param sessionID
	 * @return CallSession
	 * @throws ApiException
	 */

	public static CallSession getCallComposerSession(String sessionID) throws ApiException
	{
		if (sessionID == null) {
			throw new IllegalArgumentException();
		}
		if (Core.getInstance() == null) {
			throw new CoreUnavailableException();
		}

		// Searches Crane sessions, then pre-Crane ones, and returns a fresh adapter for the first
		// whose ID equals sessionID. The not-found ApiException is thrown inside the try, so the
		// catch rethrows it as a new ApiException with the same message.
		try {
			for (CallComposerSession s : (Core.getInstance().getEnrichedCallingService().getCallComposerSessions())) {
				if (sessionID.equals(s.getSessionID())) {
					return new CallComposerSessionAdapter(s);
				}
			}
			for (PreCraneCallComposerSession s : (Core.getInstance().getEnrichedCallingService()
					.getPreCraneCallComposerSessions())) {
				if (sessionID.equals(s.getSessionID())) {
					return new CallComposerSessionAdapter(s);
				}
			}
			throw new ApiException("Session " + sessionID + " not found.");
		} catch (Exception e) {
			throw new ApiException(e.getMessage());
		}
	}

	/**
	 * Initiate a call shared map session to a contact
     *
     * @param contact
     * @param listener
	 * @return MapControl
	 * @throws ApiException
	 */

	public static MapControl startCallSharedMapSession(PhoneNumber contact, MapListener listener) throws ApiException
	{
		if (contact == null) {
			throw new IllegalArgumentException();
		}
		if (Core.getInstance() == null) {
			throw new CoreUnavailableException();
		}

		if (Core.isImsConnected() == false) {
			throw new ApiException("Core is not connected to IMS");
		}

		Timber.i("Initiate a call map sharing session with %s", contact);

		// Unlike the call composer path, this never calls startSession. The session is only
		// recorded in RichCall and wrapped in a MapSessionManager holding the listener.
		try {
			OriginatingSharedMapSession session;
			try {
				Timber.i("Start call shared map session (Crane)...");
				session = Core.getInstance().getEnrichedCallingService()
						.initiateCallSharedMapSession(contact.getNumber());
			} catch (Exception e) {
				// The Crane failure is logged as a warning with its exception before the pre-Crane
				// attempt.
				Timber
						.w(e,
								"Not possible start call shared map session (Crane). Try fallback to pre-Crane...");
				session = Core.getInstance().getEnrichedCallingService()
						.initiatePreCraneCallSharedMapSession(contact.getNumber());
			}
			// Map and sketch sessions are both recorded in RichCall with type 9, where call
			// composer uses 108 and call unanswered uses 110.
			RichCall.getInstance().addCall(contact.getNumber(), session.getSessionID(), 9, null, 0);
			MapSessionManager map_manager = new MapSessionManager(session);
			map_manager.setListener(listener);

			return map_manager;
		} catch (CoreException e) {
			throw new ApiException(e.getMessage());
		}
	}

	/**
	 * Reconnect a call shared map session to a contact
     *
     * @param mapControl
	 * @throws ApiException
	 */
	
	public final void reconnectCallSharedMap(MapControl mapControl) throws ApiException
	{
		if (mapControl == null) {
			throw new IllegalArgumentException();
		}

		if (Core.getInstance() == null) {
			throw new CoreUnavailableException();
		}

		if (Core.isImsConnected() == false) {
			throw new ApiException("Core is not connected to IMS");
		}

		// The phone number is read only for the log line; the reconnect itself is keyed by the map
		// ID.
		String number = mapControl.getPhoneNumber().getNumber();
		String sessionKey = mapControl.getMapId();

		Timber.i("Reconnecting a call map sharing session {%s} with '%s'", mapControl, number);
		// A single-thread executor runs the reconnect five seconds from now and is shut down at
		// once. By the executor's default policy, already scheduled delayed tasks still run after
		// shutdown, so the thread ends after this one task. The method returns before the
		// reconnect happens and never sees its outcome, since the task only logs failures.
		ScheduledThreadPoolExecutor m_timer = new ScheduledThreadPoolExecutor(1);
		m_timer.schedule(new ReconnectMapTask(this, sessionKey), 5, TimeUnit.SECONDS);
		m_timer.shutdown();
	}

	/**
	 * Initiate a call shared sketch session to a contact
     *
     * @param contact
     * @param listener
	 * @return SketchSession
	 * @throws ApiException
	 */

	public static SketchSession startCallSharedSketchSession(String contact, SketchListener listener)
			throws ApiException
	{
		// Here the contact is a raw string, passed unparsed to the service and to RichCall,
		// whereas the map and composer methods take a PhoneNumber.
		if (contact == null) {
			throw new IllegalArgumentException();
		}
		if (Core.getInstance() == null) {
			throw new CoreUnavailableException();
		}

		if (Core.isImsConnected() == false) {
			throw new ApiException("Core is not connected to IMS");
		}

		Timber.i("Initiate a call sketch sharing session with %s", contact);

		// As with maps, the session is wrapped and returned without startSession being called.
		try {
			OriginatingSharedSketchSession session;
			try {
				Timber.i("Start call shared sketch session (Crane)...");
				session = Core.getInstance().getEnrichedCallingService()
						.initiateCallSharedSketchSession(contact);
			} catch (Exception e) {
				Timber
						.w(e,
								"Not possible start call shared sketch session (Crane). Try fallback to pre-Crane...");
				session = Core.getInstance().getEnrichedCallingService()
						.initiatePreCraneCallSharedSketchSession(contact);
			}
			RichCall.getInstance().addCall(contact, session.getSessionID(), 9, null, 0);
			SketchSessionController sketch_manager = new SketchSessionController(session);
			sketch_manager.setListener(listener);

			return sketch_manager;
		} catch (CoreException e) {
			throw new ApiException(e.getMessage());
		}
	}

	/**
	 * Reconnect a call shared sketch session to a contact
     *
     * @param sketchControl
	 * @throws ApiException
	 */

	public final void reconnectCallSharedSketch(SketchSession sketchControl) throws ApiException
	{
		if (sketchControl == null) {
			throw new IllegalArgumentException();
		}
		if (Core.getInstance() == null) {
			throw new CoreUnavailableException();
		}

		if (Core.isImsConnected() == false) {
			throw new ApiException("Core is not connected to IMS");
		}

		String number = sketchControl.getPhoneNumber().getNumber();
		String sessionKey = sketchControl.getSessionKey();

		Timber.i("Reconnecting a call sketch sharing session {%s} with '%s'", sketchControl, number);
		// Uses the same five-second one-shot scheduling as the map reconnect, with
		// ReconnectSketchTask in place of the map task.
		ScheduledThreadPoolExecutor m_timer = new ScheduledThreadPoolExecutor(1);
		m_timer.schedule(new ReconnectSketchTask(this, sessionKey), 5, TimeUnit.SECONDS);
		m_timer.shutdown();
	}

	/**
	 * Retrieve the call shared sketch session
     *
     * @param sessionKey
	 * @throws ApiException
	 */

	public static SketchSession getCallSharedSketchSession(String sessionKey) throws ApiException
	{
		if (sessionKey == null) {
			throw new IllegalArgumentException();
		}
		if (Core.getInstance() == null) {
			throw new CoreUnavailableException();
		}

		// Only the service's shared sketch list is searched, with no separate pre-Crane list. A
		// fresh controller wraps the match, and the catch rewraps the not-found ApiException with
		// the same message.
		try {
			for (SharedSketchSession s : (Core.getInstance().getEnrichedCallingService()
					.getCallSharedSketchSessions())) {
				if (sessionKey.equals(s.getSessionID())) {
					return new SketchSessionController(s);
				}
			}
			throw new ApiException("Session " + sessionKey + " not found.");
		} catch (Exception e) {
			throw new ApiException(e.getMessage());
		}
	}

	/**
	 * Retrieve the call shared map session
     *
     * @param sessionKey
	 * @throws ApiException
	 */

	public static MapControl getCallSharedMapSession(String sessionKey) throws ApiException
	{
		if (sessionKey == null) {
			throw new IllegalArgumentException();
		}
		if (Core.getInstance() == null) {
			throw new CoreUnavailableException();
		}

		try {
			// Same lookup as for sketches, run over the shared map list and returning a new
			// MapSessionManager on each call.
			for (SharedMapSession s : (Core.getInstance().getEnrichedCallingService().getCallSharedMapSessions())) {
				if (sessionKey.equals(s.getSessionID())) {
					return new MapSessionManager(s);
				}
			}
			throw new ApiException("Session " + sessionKey + " not found.");
		} catch (Exception e) {
			throw new ApiException(e.getMessage());
		}
	}

    /**
     * Start a Call Unanswered session to send a text message
     *
     * @param contact
     * @param text
     * @return ObserverRegistrar
     * @throws ApiException
     */

    public final ObserverRegistrar sendCallUnansweredText(PhoneNumber contact, String text) throws ApiException {
        // The text is wrapped as text/plain content whose bytes are produced on demand. Any
        // failure, including an ApiException from the shared start path, is rethrown as a new
        // ApiException with the same message.
        try {
            TextMmContent content = new TextMmContent(this, "text/plain", text);
            return startCallUnansweredSession(contact, content);
        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Start a Call Unanswered session to send the content found at an URL
     *
     * @param contact
     * @param url
     * @return ObserverRegistrar
     * @throws ApiException
     */

    public static ObserverRegistrar startCallUnansweredSession(PhoneNumber contact, String url) throws ApiException {
        MmContent content = null;

        try {
            // The content's size comes from the URL's file description, so a URL the file factory
            // cannot describe fails here and is reported as an ApiException.
            content = ContentManager.createMmContentFromUrl(url, FileFactory.getFactory().getFileDescription(url).getSize());
            return startCallUnansweredSession(contact, content);
        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Shared by both public call unanswered entry points. Unlike the other start methods, a
     * missing contact or content gives an ApiException rather than an IllegalArgumentException.
     */
    private static ObserverRegistrar startCallUnansweredSession(PhoneNumber contact, MmContent content) throws ApiException {
        if ((contact == null) || (content == null)) {
            throw new ApiException("Missing parameters!");
        }

		if (Core.getInstance() == null) {
			throw new CoreUnavailableException();
		}

		if (Core.isImsConnected() == false) {
			throw new ApiException("Core is not connected to IMS");
		}

        Timber.i("Send call unanswered message " + content.getEncoding() + " to " + contact);

        try {
            ImsServiceSession session;

            CallUnansweredSessionAdapter session_adapter;
            // The Crane-then-pre-Crane fallback follows the call composer path, but no listener is
            // attached; the adapter is returned after startSession.
            try {
                Timber.i("Start call unanswered session (Crane) with message='" + content.getEncoding()
                        + "'...");
                session = Core.getInstance().getEnrichedCallingService()
                        .initiateCallUnanswered(contact.getNumber(), content);
                session_adapter = new CallUnansweredSessionAdapter((OriginatingCallUnansweredSession) session);
            } catch (Exception e) {
                Timber.i("Not possible start call unanswered session (Crane) with message='" + content.getEncoding()
                                + "'. Try fallback to pre-Crane...");

                session = Core.getInstance().getEnrichedCallingService()
                        .initiatePreCraneCallUnansweredSession(contact.getNumber(), content);
                session_adapter = new CallUnansweredSessionAdapter((PreCraneOriginatingCallUnansweredSession) session);
            }

			// The call is recorded under the remote contact the session reports, not the number
			// passed in.
			RichCall.getInstance().addCall(session.getRemoteContact(), session.getSessionID(), 110, null, 0);
            session.startSession();
            return session_adapter;
        } catch (CoreException e) {
            throw new ApiException(e.getMessage());
        }
    }
}
