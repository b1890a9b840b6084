package com.meldalio.rcslib.calls;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * The Class CallRegistry.
 */
@TargetApi(Build.VERSION_CODES.M)
public final class CallRegistry {

	/** The calls by their id. */
    private Map<String, PhoneCall> callsById = new ConcurrentHashMap<>();

	/**
	 * Removes the call.
	 *
	 * @param androidCall the call
	 * @return the call
	 */
	public final PhoneCall removeCall(android.telecom.Call androidCall) {
		Timber.d("Remove call: %1$s", androidCall);
		return callsById.remove(PhoneCall.createId(androidCall));
	}

	/**
	 * Gets the call.
	 *
	 * @param callId the call id
	 * @return the call (or null, if the callId was null)
	 */
	@Nullable
	public final PhoneCall getCall(@Nullable String callId) {
		if (callId != null) {
			return callsById.get(callId);
		} else {
			return null;
		}
	}

	/**
	 * Clear the call registry.
	 */
	public final void clear() {
		Timber.d("Clear");
		callsById.clear();
	}

	/**
	 * Adds the call into the registry.
	 *
	 * @param call the call
	 */
	public final void addCall(PhoneCall call) {
		Timber.d("Add call: %1$s", call);
		callsById.put(call.getId(), call);
	}

	/**
	 * Gets the primary call (in the call stack, which is active or ready to be answered).
	 *
	 * @return the call (or null if there's no active, on hold, outgoing or incoming call)
	 */
	@Nullable
	public final PhoneCall getPrimaryCall() {
		for (PhoneCall call : callsById.values()) {
			if (call.isOnHold() || call.isDisconnecting() || call.isRingingOrDisconnecting() || call.isActive() || call.isDialing()) {
				return call;
			}
		}

		return null;
	}

	/**
	 * Gets the held calls other than the call with the given id.
	 *
	 * @param activeCallId the id of the active call
	 * @return list of held calls if exists
	 */
	public final List<PhoneCall> getHeldCalls(@Nullable String activeCallId) {
		List<PhoneCall> heldCalls = new ArrayList<>();
		for (PhoneCall call : callsById.values()) {
			if (!call.getId().equals(activeCallId) && call.isOnHold()) {
				heldCalls.add(call);
			}
		}
		return heldCalls;
	}

	/**
	 * Gives access to the incoming call.
	 *
	 * @return the incoming call or null if there's no incoming call
	 */
	public final PhoneCall getIncomingCall() {
		for (PhoneCall call : callsById.values()) {
			if (call.isRinging()) {
				return call;
			}
		}
		return null;
	}

	/**
	 * Gives access to the connecting call.
	 *
	 * @return the outgoing call or null if there's no outgoing call
	 */
	public final PhoneCall getConnectingCall() {
		for (PhoneCall call : callsById.values()) {
			if (call.isConnectingOrDialing()) {
				return call;
			}
		}
		return null;
	}

	/**
	 * Gives access to the active call.
	 * @return the active call or null if there's no active call
	 */
	public final PhoneCall getActiveCall() {
		for (PhoneCall call : callsById.values()) {
			if (call.isActive()) {
				return call;
			}
		}
		return null;
	}

	/**
	 * Gets if phone has ringing call.
	 *
	 * @return true, if ringing call is found
	 */
	public final boolean hasIncomingCall() {
		for (PhoneCall call : callsById.values()) {
			if (call.isRinging()) {
				return true;
			}
		}
		return false;
	}

}
