/*
 * Wraps one telecom Call, keeps a local copy of its state and answers questions about it for the
 * rest of the library. The constructor registers a PhoneCallCallback, which calls updateState on
 * nearly every event, so the cached state and the CallTimer follow the platform call without
 * polling. The is... methods read only the cached state, while canHold, canMute and canMerge read
 * live capability bits through hasCapability. Identity rests on the wrapped Call and an id built
 * from its hash code.
 */
package com.meldalio.rcslib.calls;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telecom.Call;

@TargetApi(Build.VERSION_CODES.M)
public class PhoneCall {

    /**
     * Kept so PhoneCallCallback can unregister exactly this instance when the call is destroyed.
     */
    Call.Callback callback;
    Call call;
    // 100 stands for a state that is not (yet) known
    private int state = 100;
    private String id;
    /**
     * Replaced by a fresh CallTimer whenever updateState sees a change into the active state, so
     * it measures time since the latest activation.
     */
    private CallTimer callStats;
    /**
     * Set to 1 by reject() and never reset; 0 otherwise.
     */
    private int rejected = 0;

    /**
     * The callback is registered before the first updateState, and the id is fixed once here from
     * the call's hash code.
     */
    public PhoneCall(@NonNull Call call) {
        this.callback = new PhoneCallCallback(this);
        this.call = call;
        this.call.registerCallback(this.callback);
        this.id = createId(call);
        this.callStats = new CallTimer();
        // State starts at 100, so a top-level call that is already active here gets a second
        // CallTimer that replaces the one made just above.
        this.updateState();
    }

    /**
     * Depends only on Call.hashCode, so a hash of 42 gives "call_42"; the same Call always maps to
     * the same id, and two calls with equal hashes would share one.
     */
    public static String createId(Call call) {

        return "call_" + call.hashCode();

    }

    /**
     * True only when every bit in capability is set in the call's capabilities, with
     * MERGE_CONFERENCE handled apart: it counts as present if there are conferenceable calls or
     * the bit itself is set, and is then removed before the bit test. For example canMerge passes
     * MERGE_CONFERENCE alone, which becomes 0 after removal, and 0 == (0 & caps) always holds.
     */
    private boolean hasCapability(int capability) {
        int currentCapabilities = this.call.getDetails().getCallCapabilities();
        if ((capability & Call.Details.CAPABILITY_MERGE_CONFERENCE) != 0) {
            if (this.call.getConferenceableCalls().isEmpty() && (currentCapabilities & Call.Details.CAPABILITY_MERGE_CONFERENCE) == 0) {
                return false;
            }
            capability = capability & ~Call.Details.CAPABILITY_MERGE_CONFERENCE;
        }
        return capability == (capability & this.call.getDetails().getCallCapabilities());
    }


    /**
     * Copies the platform state into this.state, passing the nine listed states through unchanged
     * and mapping any other value to 100. A call with a parent is given previous state 11, which
     * is not STATE_ACTIVE, so each update of an active child call replaces callStats, while a
     * top-level call gets a new timer only on the change into active.
     */
    final void updateState() {
        // a call with a parent is compared as state 11 when detecting the switch to active
        int previousState = this.call != null && this.call.getParent() != null ? 11 : this.state;
        int newState;
        switch (this.call.getState()) {
            case Call.STATE_ACTIVE:
                newState = Call.STATE_ACTIVE;
                break;

            case Call.STATE_CONNECTING:
                newState = Call.STATE_CONNECTING;
                break;

            case Call.STATE_DIALING:
                newState = Call.STATE_DIALING;
                break;

            case Call.STATE_DISCONNECTED:
                newState = Call.STATE_DISCONNECTED;
                break;

            case Call.STATE_DISCONNECTING:
                newState = Call.STATE_DISCONNECTING;
                break;

            case Call.STATE_HOLDING:
                newState = Call.STATE_HOLDING;
                break;

            case Call.STATE_NEW:
                newState = Call.STATE_NEW;
                break;

            case Call.STATE_RINGING:
                newState = Call.STATE_RINGING;
                break;

            case Call.STATE_SELECT_PHONE_ACCOUNT:
                newState = Call.STATE_SELECT_PHONE_ACCOUNT;
                break;

            default:
                newState = 100;
                break;
        }

        this.state = newState;
        if (state == Call.STATE_ACTIVE && previousState != this.state) {
            callStats = new CallTimer();
        }
    }

    public final String getId() {
        return id;
    }

    /**
     * Prefers the gateway's original address over the plain handle and returns null when details
     * or the handle are missing. getSchemeSpecificPart drops the scheme, so "tel:123" gives "123".
     */
    public final String getPhoneNumber() {

        if (this.call.getDetails() == null) {
            return null;
        } else {
            Uri handle;
            if (this.call.getDetails().getGatewayInfo() != null) {
                handle = this.call.getDetails().getGatewayInfo().getOriginalAddress();
            } else {
                if (this.call.getDetails().getHandle() == null) {
                    return null;
                }

                handle = this.call.getDetails().getHandle();
            }

            return handle.getSchemeSpecificPart();
        }
    }

    public final Call getCall() {
        return this.call;
    }

    public final boolean isRinging() {
        return this.state == Call.STATE_RINGING;
    }

    /**
     * Needs both the SUPPORT_HOLD and HOLD bits, and is false while ringing, connecting or dialing
     * whatever the capabilities say.
     */
    public final boolean canHold() {
        return this.hasCapability(Call.Details.CAPABILITY_SUPPORT_HOLD) && this.hasCapability(Call.Details.CAPABILITY_HOLD) && !this.isRinging() && !this.isConnectingOrDialing();
    }

    public final boolean canMute() {
        return this.hasCapability(Call.Details.CAPABILITY_MUTE);
    }

    public final boolean isConnectingOrDialing() {
        return this.isConnecting() ? true : this.state == Call.STATE_DIALING;
    }

    /**
     * Reads the live call details, not the cached state.
     */
    public final boolean isConference() {
        return this.call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE);
    }

    /**
     * Equal only for the same class, an equal wrapped Call and an equal id; hashCode combines the
     * same two fields, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else if (this.getClass() != other.getClass()) {
            return false;
        } else {
            PhoneCall otherCall = (PhoneCall) other;
            if (!this.call.equals(otherCall.call)) {
                return false;
            } else {
                return this.id.equals(otherCall.id);
            }
        }
    }

    public final boolean isDialing() {
        return this.state == Call.STATE_DIALING;
    }

    public final boolean isDisconnecting() {
        return this.state == Call.STATE_DISCONNECTING;
    }

    public final boolean isRingingOrDisconnecting() {
        return this.state == Call.STATE_RINGING || this.state == Call.STATE_DISCONNECTING;
    }

    public final boolean isConnecting() {
        return this.state == Call.STATE_CONNECTING;
    }

    public final boolean isActive() {
        return this.state == Call.STATE_ACTIVE;
    }

    public final boolean isOnHold() {
        return this.state == Call.STATE_HOLDING;
    }

    /**
     * Also true while disconnecting, so it overlaps isDisconnecting.
     */
    public final boolean isDisconnected() {
        return this.state == Call.STATE_DISCONNECTED || this.state == Call.STATE_DISCONNECTING;
    }

    public final boolean canMerge() {
        return this.hasCapability(Call.Details.CAPABILITY_MERGE_CONFERENCE);
    }

    @Override
    public int hashCode() {
        int result = this.call.hashCode();
        result = 31 * result + this.id.hashCode();
        return result;
    }

    /**
     * Sets the flag before asking telecom to reject, and passes no text message.
     */
    public final void reject() {

        this.rejected = 1;
        this.call.reject(false, null);
    }

    public final int getRejected() {
        return this.rejected;
    }

    /**
     * The returned object changes whenever the call becomes active again, so a reference held
     * earlier keeps the old timer.
     */
    public final CallTimer getCallStats() {
        return this.callStats;
    }

    @Override
    public String toString() {
        // Calls getPhoneNumber, so the text shows "null" when the call has no details or handle.
        return "PhoneCall [id=" + this.id + "; phoneNumber=" + getPhoneNumber() + "; state=" + this.state + "]";
    }

}
