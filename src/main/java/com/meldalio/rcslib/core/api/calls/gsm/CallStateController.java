package com.meldalio.rcslib.core.api.calls.gsm;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.SystemClock;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.network.gsm.CallIntent;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import timber.log.Timber;

/**
 * Controller for detecting and handling call session events.
 */
public class CallStateController {

	// call states
	private PhoneNumber remoteNumber;
	private boolean idle;
	private boolean outgoing;
	private boolean onHold;
	private boolean incoming;

	private PhoneNumber pendingNumber;

	private Context context;

	private PostCallManager callEvents;

	private CallShareManager callManager;

	private CallEventListener listener;

	/** When the current call connected, in SystemClock.elapsedRealtime() time; 0 while idle. */
	private long callStartTime;

	/**
	 * Controller constructor.
	 *
	 * @param context  Global context
	 * @param listener Call event listener
	 */
	public CallStateController(@NonNull Context context, @NonNull CallEventListener listener) {
		// The application context is kept so that no shorter-lived context is held.
		this.context = context.getApplicationContext();
		this.listener = listener;
		// EMPTY is compared by reference in resetState to tell whether a call was tracked.
		remoteNumber = PhoneNumber.EMPTY;
		idle = true;
		outgoing = false;
		onHold = false;
		incoming = false;
		pendingNumber = null;
	}

	public final PhoneNumber getRemoteNumber() {
		return remoteNumber;
	}

	public final boolean isIdle() {
		return idle;
	}

	/**
	 * When the current call connected, as a Chronometer base.
	 */
	public final long getCallStartTime() {
		return callStartTime;
	}

	/**
	 * Whether the device is locked, so a call screen shows over the lock screen.
	 */
	public final boolean isDeviceLocked() {
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguard != null && keyguard.isDeviceLocked();
	}

	/**
	 * Whether unlocking needs a PIN, pattern or password.
	 */
	public final boolean isKeyguardSecure() {
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguard != null && keyguard.isKeyguardSecure();
	}

	public final boolean isOutgoing() {
		return outgoing;
	}

	public final boolean isOnHold() {
		return onHold;
	}

	public final boolean isIncoming() {
		return incoming;
	}

	public final boolean isActive() {
		// True while ringing or once connected.
		return incoming || !idle;
	}

	/**
	 * Initialize post-call manager.
	 *
	 * @param callEvents Call events manager
	 */
	public final void setCallEventHandler(PostCallManager callEvents) {
		this.callEvents = callEvents;
	}

	/**
	 * Load previous pending number.
	 *
	 * @param number Pending number
	 */
	public final void setPendingNumber(PhoneNumber number) {
		pendingNumber = number;
	}

	/**
	 * Clear pending number.
	 *
	 * @param iccNumber Call number
	 * @return True if the call number differs from the pending number
	 */
	public boolean clearStalePendingNumber(String iccNumber) {

		boolean pendingResult;
		if (!PhoneNumbers.isSameNumberAsString(pendingNumber, iccNumber)) {
			pendingResult = true;
		} else {
			pendingResult = false;
		}
		// The pending number is cleared whatever the result.
		pendingNumber = null;
		return pendingResult;
	}

	/**
	 * Handle the call getting connected.
	 *
	 * @return True if the call state changed to connected
	 */
	public boolean onCallConnected() {
		// A connect while already connected is treated as hold or multi-call and leaves state
		// unchanged.
		if (!idle) {
			notifyCallHeld();
			return false;
		}
		idle = false;
		callStartTime = SystemClock.elapsedRealtime();

		// Start capability requests for an incoming call
		if (incoming) {
			callManager.scheduleCapabilityRequests();
			incoming = false;
		}

		onCallStarted();
		listener.onCallConnected(remoteNumber);
		return true;
	}

	private void notifyCallHeld() {

		onHold = true;

		Timber.v("Call state: On Hold / Multi Call", new Object[0]);

		// Notify other modules about the held call
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction(CallIntent.ACTION_CALL_ONHOLD);
		context.sendBroadcast(intent);

		listener.onCallOnHold(remoteNumber);
	}

	/**
	 * Do things after complete call connecting.
	 */
	protected void onCallStarted() {

	}

	/**
	 * Reset call state and perform cleanup.
	 */
	public final void resetState() {
		// Listeners hear about an ended call only if a remote number was set.
		if (remoteNumber != PhoneNumber.EMPTY) {
			listener.onCallEnded(remoteNumber);
		}

		remoteNumber = PhoneNumber.EMPTY;
		idle = true;
		callStartTime = 0;
		outgoing = false;
		onHold = false;
		incoming = false;

		// setCallManager and setCallEventHandler must both run before the first reset or call
		// event.
		callManager.onStop();

		onCallReset();
		callEvents.resume();
	}

	public final void handleIncomingCall(String iccNumber) {
		// A new call during a connected one only raises hold and keeps the current remote number.
		if (!idle) {
			notifyCallHeld();
			return;
		}

		remoteNumber = PhoneNumber.parse(iccNumber);
		outgoing = false;
		incoming = true;

		callManager.onStart();
		callEvents.onStart();

		listener.onIncomingCall(remoteNumber);
	}

	public final void handleOutgoingCall(String iccNumber) {

		if (!idle) {
			notifyCallHeld();
			return;
		}

		remoteNumber = PhoneNumber.parse(iccNumber);
		// idle stays true until onCallConnected.
		outgoing = true;

		callManager.onStart();
		callEvents.onStart();

		// Notify other modules about the new call
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction(CallIntent.ACTION_NEW_OUTGOING_CALL);
		intent.putExtra("PHONE_NUMBER", iccNumber);
		context.sendBroadcast(intent);

		listener.onOutgoingCall(remoteNumber);
	}

	/**
	 * Do things after call state reset.
	 */
	protected void onCallReset() {

	}

	public final void setCallManager(CallShareManager callManager) {
		this.callManager = callManager;
	}

	public long getStartDelay() {
		return 0;
	}

	public long getEndDelay() {
		return 0;
	}

	/**
	 * Handle current call hold state.
	 *
	 * @param number Call number
	 * @param held   Current call hold state
	 */
	public final void onCallHoldChanged(final String number, final boolean held) {
		// Events for other numbers and repeats of the current hold state are ignored.
		if (!PhoneNumbers.isSameNumberAsString(remoteNumber, number)) {
			return;
		}

		if (onHold == held) {
			return;
		}

		if (held) {
			notifyCallHeld();

		} else {
			onHold = false;
			Timber.v("Call state: Unhold", new Object[0]);

			Intent intent = new Intent();
			intent.setPackage(context.getPackageName());
			intent.setAction(CallIntent.ACTION_CALL_UNHOLD);
			context.sendBroadcast(intent);

			listener.onCallUnhold(remoteNumber);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		onCallReset();
		super.finalize();
	}

	public interface CallEventListener {
		void onIncomingCall(@NonNull PhoneNumber remoteNumber);

		void onOutgoingCall(@NonNull PhoneNumber remoteNumber);

		void onCallConnected(@NonNull PhoneNumber remoteNumber);

		void onCallEnded(@NonNull PhoneNumber remoteNumber);

		void onCallOnHold(@NonNull PhoneNumber remoteNumber);

		void onCallUnhold(@NonNull PhoneNumber remoteNumber);
	}
}
