/*
 * Adds call-enrichment behaviour to a GSM call while it lasts. CallStateController calls onStart
 * when a call begins and onStop when it ends. onStart captures the remote contact, shows any
 * matching call composer setup info and registers for phone-state broadcasts, proximity readings
 * and event-bus IMS state. It then starts a termination check and capability polling, all of which
 * onStop undoes. Two Timers guarded by timerLock run CapabilityTask, a one-shot first request and
 * a 10-second refresh, whose results replace contactInfo under contactLock. On connected outgoing
 * calls, TerminationHandler rechecks every 2 seconds until the remote supports image or video
 * sharing, then cancels outgoing pre-call sessions. Subclasses receive results through
 * onCallComposerInfo and onCapabilitiesUpdated.
 */
package com.meldalio.rcslib.core.api.calls.gsm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.capability.CapabilityApi;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.api.ec.call.CallSession;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.utils.LifecycleCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

/**
 * GSM call enrichment (in-call sharing options, capability checks).
 */
public class CallShareManager extends BroadcastReceiver
        implements SensorEventListener, LifecycleCallback {

	/**
	 * Read without locking from sensor callbacks and finalize, hence volatile.
	 */
	private volatile boolean started;
	private volatile boolean running;
	/**
	 * Set once TerminationHandler cancels pre-call sessions, cleared by onStop, and passed to
	 * onCapabilitiesUpdated.
	 */
	private boolean terminationSent;
	/**
	 * Toggled by IMS connection events; CapabilityTask does nothing and no first request is
	 * scheduled while it is false.
	 */
	private boolean joynReady;
	private final Object timerLock = new Object();
	private Timer firstRequestTimer;
	private Timer refreshTimer;
	/**
	 * Exists only between onStart and onStop; scheduleTerminationCheck is a no-op while it is
	 * null.
	 */
	private Handler terminationHandler;

	private final Object contactLock;
	private RcsContactInfo contactInfo;
	private Sensor proximitySensor;
	private SensorManager sensorManager;

	private Context context;
	boolean composerShown;
	private CallStateController callController;
	private CapabilityManager capabilityService;
	private ContactsApi2 contactLookup;
	private EnrichedCallApi sessionRegistry;

	public CallShareManager(@NonNull Context context,
							@NonNull CallStateController callController,
							@NonNull CapabilityManager capabilityService,
							@NonNull EnrichedCallApi sessionRegistry,
							@NonNull ContactsApi2 contactLookup) {
		this.context = context;
		// An empty array serves purely as the monitor for contactInfo reads and writes, which come
		// from timer threads, the handler and callers.
		contactLock = new int[0];
		this.callController = callController;
		this.capabilityService = capabilityService;
		this.contactLookup = contactLookup;
		this.sessionRegistry = sessionRegistry;
		joynReady = false;
		running = false;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// proximitySensor stays null when the sensor service or a proximity sensor is unavailable.
		proximitySensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	/**
	 * Notify about current call composer info.
	 *
	 * @param info        Call composer info
	 * @param status      Picture delivery status
	 * @param isIncoming  If the call is incoming
	 * @param showOverlay If overlay should be shown
	 */
	protected void onCallComposerInfo(final EnrichedCallLog.CallComposer.Info info, final String status,
									  final boolean isIncoming, final boolean showOverlay) {
	}

	/**
	 * Called from updateContactCapabilities, on a Timer thread when driven by CapabilityTask.
	 * isTerminationSent tells whether pre-call sessions were already cancelled for this call.
	 */
	protected void onCapabilitiesUpdated(@Nullable final Capabilities caps, final boolean isTerminationSent) {
	}

	/**
	 * Set current contact info.
	 */
	private void setContactInfo(RcsContactInfo info) {
		synchronized (contactLock) {
			contactInfo = info;
		}
	}

	/**
	 * Display call setup info overlay.
	 *
	 * @param session     Call composer session
	 * @param showOverlay If overlay should be shown
	 */
	final void displayCallSetupInfo(@NonNull CallSession session, boolean showOverlay) {

		try {
			Timber.d("Try display call setup info based on info of session {[sessionID=%s]}", session.getSessionId());

			// isActive is incoming or not idle, so only a state that is idle, not incoming and not
			// outgoing stops here.
			if (!callController.isOutgoing() && !callController.isActive()) {
				Timber.d("Not possible display call setup info because the current phone state is idle.");
				return;
			}

			EnrichedCallLog.CallComposer.Info info = EnrichedCallLog.CallComposer.getInfo(session.getSessionId());

			// Direction 1 means incoming here, matching the direction test in
			// findCallComposerSession.
			boolean isIncoming = session.getDirection() == 1;

			// composerShown records whether an overlay was actually requested for complete info,
			// not merely asked for.
			composerShown = showOverlay && info != null && info.isComplete();

			Timber.d("Display call composer info [isIncoming: %1$s; info: %2$s]", isIncoming, info);

			if (info != null && info.isComplete()) {
				Timber.d("Display call composer info for %1$s: %2$s", session.getPhoneNumber(), info);

				String status = null;
				EnrichedCallLog.CallFile.DeliveryStatus deliveryStatus = null;

				if (info.getPicture() != null) { // If no picture, picture status is null
					deliveryStatus = EnrichedCallLog.CallFile.getDeliveryStatus(session.getSessionId(),
							info.getPicture());
					Timber.d("Picture delivery status [%1$s]", deliveryStatus);
					status = deliveryStatus != null ? deliveryStatus.getStatus() : null;
				}

				// The hook fires only for complete info; status is null when there is no picture
				// or no delivery record.
				onCallComposerInfo(info, status, isIncoming, showOverlay);
			}

		} catch (Exception e) {
			Timber.i(e, "Error displaying call setup info.");
		}
	}

	private RcsContactInfo getContactInfo() {
		synchronized (contactLock) {
			return contactInfo;
		}
	}

	/**
	 * Get call remote number from current contact info.
	 *
	 * @return Remote number or null
	 */
	private PhoneNumber getRemoteNumber() {
		synchronized (contactLock) {
			return contactInfo != null ? contactInfo.getPhoneNumber() : null;
		}
	}

	/**
	 * Get current call remote number capabilities from current contact info.
	 *
	 * @return Current capability info
	 */
	private Capabilities getCapabilities() {
		synchronized (contactLock) {
			return contactInfo != null ? contactInfo.getCapabilities() : null;
		}
	}

	private void scheduleFirstCapabilityRequest() {
		Timber.v("Do first capability request", new Object[0]);
		// The start delay is in seconds and the result in milliseconds. A start delay of 0 gives
		// 2000 ms, while 3 gives -1000, which is clamped to 0.
		long delay = 2000L - callController.getStartDelay() * 1000L;

		if (delay < 0) {
			delay = 0;
		}

		synchronized (timerLock) {
			// Any pending one-shot request is cancelled first, so repeated scheduling from onStart
			// and from the IMS-connected event leaves a single request.
			if (firstRequestTimer != null) {
				firstRequestTimer.cancel();
				firstRequestTimer.purge();
			}

			firstRequestTimer = new Timer();
			firstRequestTimer.schedule(new CapabilityTask(),
					delay);
		}
	}

	private void startRefreshTimer() {

		synchronized (timerLock) {
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer.purge();
			}
			refreshTimer = new Timer();
			// First run after 10 s, then every 10 s; each restart, as from a proximity reading,
			// resets that countdown and replaces the timer thread.
			refreshTimer.scheduleAtFixedRate(new CapabilityTask(),
					10000L,
					10000L);

		}
	}

	private void stopRefreshTimer() {

		synchronized (timerLock) {
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer.purge();
				refreshTimer = null;
			}
		}
	}

	private void stopFirstRequestTimer() {

		synchronized (timerLock) {
			if (firstRequestTimer != null) {
				firstRequestTimer.cancel();
				firstRequestTimer.purge();
				firstRequestTimer = null;
			}
		}
	}

	private void scheduleTerminationCheck() {
		Handler handler = terminationHandler;
		// The field is copied because onStop may null it concurrently, and the hasMessages test
		// keeps at most one pending check queued.
		if (handler == null || handler.hasMessages(2)) {
			return;
		}
		Timber.v("Scheduling a new pre-call sessions termination", new Object[0]);

		Message m = Message.obtain();
		m.what = 2;
		handler.sendMessageDelayed(m, 2000);
	}

	/**
	 * Finds the newest composer session for this call. A session matches by remote number, by
	 * state 1, or by state 3 when ignorePendingFileTransfer is set. Among matches with direction 0
	 * for outgoing or 1 for incoming, the highest numeric session id wins. Session ids must parse
	 * as long; any exception yields null.
	 */
	public final CallSession findCallComposerSession(boolean ignorePendingFileTransfer) {
		try {
			CallSession currentSession = null;
			// Candidates are fetched by the number in contactInfo, while the match test below
			// compares against the controller's current number.
			List<CallSession> sessions = EnrichedCallApi.getCallComposerSessionsWith(getRemoteNumber());
			int i = sessions.size() - 1;

			while (i >= 0) {
				CallSession session = sessions.get(i);
				if (PhoneNumbers.isSameNumberAsString(callController.getRemoteNumber(), session.getPhoneNumber().getNumber()) || session.getState() == ImsServiceSession.STATE_ESTABLISHED || ignorePendingFileTransfer && session.getState() == ImsServiceSession.STATE_PENDING) {
					Timber.d("CallComposer session {[sessionID=%s]} ongoing with '%s'; direction=%s", session.getSessionId(), session.getPhoneNumber(), Integer.valueOf(session.getDirection()));
					// Ids are compared as numbers, so between outgoing sessions "5" and "12" the
					// session "12" wins even though it sorts lower as a string. The list order
					// does not affect the choice.
					if (callController.isOutgoing() && session.getDirection() == 0 && (currentSession == null || Long.parseLong(currentSession.getSessionId()) < Long.parseLong(session.getSessionId())) || !callController.isOutgoing() && session.getDirection() == 1 && (currentSession == null || Long.parseLong(currentSession.getSessionId()) < Long.parseLong(session.getSessionId()))) {
						currentSession = session;
					}
				}
				--i;
			}
			return currentSession;

		} catch (Exception e) {
			Timber.d(e, "Not possible get call composer session.");
			return null;
		}
	}

	@Override
	public synchronized void onStart() {

		Timber.d("Start manager [started=%1$s; running=%2$s]", started, running);

		if (started) {
			// A second start first tears down the previous one, so registrations and timers are
			// never doubled.
			onStop();
		}

		if (!RcsSettings.getInstance().isServiceActivated()) {
			Timber.d("Is not possible start the share options. The RCS service is currently deactivated.");
			return;
		}

		PhoneNumber remote = callController.getRemoteNumber();
		if (!CapabilityApi.isCheckableNumber(remote)) {
			Timber.d("Call remote phone number %s is not checkable", remote);
			return;
		}

		// The early returns above leave started false, which makes a later onStop a no-op.
		started = true;
		setContactInfo(ContactsApi2.getContactInfo(remote));

		CallSession session = findCallComposerSession(false);
		if (session != null) {
			session.setListener(new CallShareToggleCallback(this, session));
			displayCallSetupInfo(session, true);
		} else {
			Timber.d("Unable to display pre-call UI: session not established");
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		context.registerReceiver(this, filter);
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		// Handler() binds to the calling thread's Looper, so onStart must run on a thread that has
		// one, such as the main thread.
		terminationHandler = new TerminationHandler(this);
		scheduleTerminationCheck();
		running = true;

		// Incoming calls start polling only when CallStateController.onCallConnected calls
		// scheduleCapabilityRequests.
		if (!callController.isIncoming()) {
			scheduleCapabilityRequests();
		}

		// The subscription is sticky, so the last posted FlagValue is delivered right away and may
		// set joynReady and schedule the first request.
		EventBusUtils.registerSubscriber(this);

		Timber.v("Started!", new Object[0]);

	}

	@Override
	public synchronized void onStop() {

		Timber.d("Stop manager [started=%1$s; running=%2$s]", started, running);

		if (!started) {
			return;
		}

		EventBusUtils.unregisterSubscriber(this);
		try {
			// Both unregister calls tolerate a listener or receiver that was never registered, so
			// stop can follow any start path.
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
			Timber.d("Sensor listener not registered");
		}
		try {
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			Timber.d("Receiver not registered");
		}

		stopRefreshTimer();
		stopFirstRequestTimer();

		// Clearing the flag lets the next call run its own termination.
		terminationSent = false;

		if (terminationHandler != null) {
			terminationHandler.removeMessages(2);
			terminationHandler = null;
		}

		setContactInfo(null);

		running = false;
		started = false;

		Timber.v("Stopped.", new Object[0]);
	}

	public final void setOutgoingImportant(boolean important) {
		Timber.d("Set outgoing call as important: %s", important);

		try {
			// Passing true lets a session still in the pending state match too.
			CallSession session = findCallComposerSession(true);
			if (session != null && session.getDirection() == 0) {
				// Only an outgoing (direction 0) session is changed.
				session.setImportant(important);
			}
		} catch (Exception e) {
			Timber.i(e, "Could not get Current call composer info");
		}
	}

	/**
	 * Schedule recurrent capability requests.
	 */
	public final void scheduleCapabilityRequests() {
		Timber.d("Scheduling capabilities requests [mIsJoynServiceReady:%1$s]", joynReady);
		// The refresh timer always starts; the first quick request waits for IMS readiness,
		// otherwise the IMS-connected event schedules it.
		startRefreshTimer();
		if (joynReady) {
			scheduleFirstCapabilityRequest();
		}
	}

	protected final void updateContactCapabilities(PhoneNumber remote, Capabilities caps) {

		// idle stays true until the call connects, so results arrive for connected calls and
		// ringing incoming calls, while an outgoing call that has not connected is skipped.
		if (callController.isIdle() && !callController.isIncoming()) {
			Timber.d("Unable to update contact capabilities: Call is idle or ringing.");
			return;
		}

		RcsContactInfo contact = getContactInfo();
		// Drops results for a number that is no longer current, for example a timer that fires
		// after onStop cleared contactInfo.
		if (contact == null ||
				!PhoneNumber.areSameNumbers(remote, (contact.getPhoneNumber()))) {
			// Remote number changed
			return;
		}

		onCapabilitiesUpdated(caps, terminationSent);

		// Update the contact info
		if (caps != null && caps.isAnyRCSServiceSupported()) {
			// Fresh contact data is reloaded so that new capabilities attach to current details,
			// falling back to the existing object when the lookup returns nothing.
			RcsContactInfo newContact = ContactsApi2.getContactInfo(contact.getPhoneNumber());
			if (newContact == null) {
				newContact = contact;
			}
			newContact.setCapabilities(caps);
			setContactInfo(newContact);
		} else {
			// Without RCS support, the existing contact is reset in place rather than replaced.
			contact.resetCapabilities();
			contact.markUnregistered();
		}
	}

	/**
	 * Refresh call setup info without overlay.
	 */
	public final void refreshCallSetupInfo() {
		try {
			// Pending sessions also match, and no overlay is requested.
			CallSession session = findCallComposerSession(true);
			displayCallSetupInfo(session, false);
		} catch (Exception e) {
			Timber.i(e, "Could not get Current call composer info");
		}
	}

	/**
	 * Get current call composer info.
	 *
	 * @return Current call composer info
	 */
	public final EnrichedCallLog.CallComposer.Info getCurrentCallComposerInfo() {

		try {
			CallSession session = findCallComposerSession(false);
			if (session != null) {
				return EnrichedCallLog.CallComposer.getInfo(session.getSessionId());
			}
			Timber.d("Unable to get current call composer info: session not found");
		} catch (Exception e) {
			Timber.i(e, "Could not get Current call composer info");
		}

		// Reached when no session matches or a lookup throws.
		return null;
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases registrations and timers if the manager is collected while still started.
		if (started) {
			onStop();
		}

		super.finalize();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
	public void onEventReceived(FlagValue value) {
		if (value.empty) {
			// IMS connected
			Timber.v("IMS connected", new Object[0]);
			joynReady = true;
			// Restarts the termination loop if a handler exists, since that loop may have ended
			// earlier on a check that found the call not yet connected.
			scheduleFirstCapabilityRequest();
			scheduleTerminationCheck();
		} else {
			// IMS disconnected, stop requesting capabilities
			Timber.v("IMS disconnected. Reason: %s", Integer.valueOf(value.value));
			joynReady = false;
			// Both timers stop; the refresh timer comes back through a proximity reading or
			// scheduleCapabilityRequests.
			stopRefreshTimer();
			stopFirstRequestTimer();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				Timber.v("Phone is hung up", new Object[0]);
				// resetState also calls onStop, which is harmless because a stopped manager
				// returns at once.
				onStop();
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (!started) {
			return;
		}
		// Polling runs while nothing is near the sensor (reading at or above maximum range) and
		// stops while the phone is held close. An incoming call polls only once it connects.
		if (proximitySensor.getMaximumRange() <= event.values[0]) {
			if (!callController.isIncoming()) {
				// Each far reading restarts the timer, resetting its 10-second phase.
				startRefreshTimer();
			}
		} else {
			stopRefreshTimer();
		}
	}

	private final static class TerminationHandler extends Handler {

		/**
		 * A weak reference keeps a queued message from holding the manager alive.
		 */
		private final WeakReference<CallShareManager> manager;

		TerminationHandler(CallShareManager manager) {
			this.manager = new WeakReference<>(manager);
		}

		@Override
		public final void handleMessage(Message msg) {
			if (msg.what != 2) {
				return;
			}

			CallShareManager instance = manager.get();

			// Returning here ends the loop without rescheduling. A check that fires before an
			// outgoing call connects therefore stops it until a later scheduleTerminationCheck,
			// such as the one on IMS connect.
			if (instance.terminationSent || instance.callController.isIdle() || instance.callController.isIncoming() || !instance.callController.isOutgoing()) {
				return;
			}
			Timber.v("Executing pre-call sessions termination", new Object[0]);

			Capabilities caps = instance.getCapabilities();

			// Capabilities come from contactInfo, updated by CapabilityTask, so the loop waits
			// every 2 s for a poll that reports image or video sharing.
			if (caps == null || !caps.isVideoSharingSupported() && !caps.isImageSharingSupported()) {
				instance.scheduleTerminationCheck();
				return;
			}

			try {
				if (!EnrichedCallApi.isReady()) {
					// The remote number can share, but the API is not ready yet, so the check is
					// retried after 2 s.
					instance.scheduleTerminationCheck();
					return;
				}
				Timber.d("Terminate pre-call sessions");
				List<CallSession> sessions = EnrichedCallApi.getCallComposerSessionsWith(instance.getRemoteNumber());
				// Cancels every outgoing pre-call session. terminationSent then blocks repeats
				// until onStop, and a local broadcast asks to show the in-call options.
				for (CallSession session : sessions) {
					if (session.getDirection() == 0)
						session.cancel();
				}
				instance.terminationSent = true;
				Context context = instance.context;
				Intent intent = new Intent("com.meldalio.rcslib.core.calls.gsm.CallShareManager.show_incall_options");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			} catch (Exception e) {
				Timber.w("The execution of termination for pre-call sessions has failed: %1$s", e.getMessage());
				// Any failure retries in 2 s, and terminationSent stays false.
				instance.scheduleTerminationCheck();
			}
		}
	}

	/**
	 * Runs on a Timer thread and reads the enclosing manager's state. The remote number comes from
	 * contactInfo, so nothing is requested once onStop clears it.
	 */
	private final class CapabilityTask extends TimerTask {

		@Override
		public final void run() {
			if (!joynReady) {
				return;
			}

			PhoneNumber remote = getRemoteNumber();

			if (remote == null) {
				return;
			}

			if (!remote.isMobile()) {
				return;
			}

			// This blocks the timer thread until a result or timeout; a null result leaves the
			// contact untouched.
			Capabilities caps = capabilityService.getCapabilitiesWithTimeout(remote);
			if (caps == null) {// no result
				return;
			}

			updateContactCapabilities(remote, caps);
		}

	}
}
