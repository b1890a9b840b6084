/*
 * Implements the in-call button bar: speaker, mute and dialer buttons, plus hold, add-participant
 * and Bluetooth buttons when the inflated layout has them. At construction it inflates one of two
 * layouts, binds the buttons, registers with the injected audio-route tracker and applies the
 * supported routes. Once attachCallService is called, it also receives call events from the call
 * service. Call and route events set each button's enabled, visible and selected state. Clicks act
 * through the call service to change the audio route, mute or hold, and speaker and dialer toggles
 * are reported to a CallBarListener; detach unregisters both listeners and drops every reference.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.telecom.CallAudioState;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderDefaultDialerActivity;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.rcslib.calls.AudioStateTracker;
import com.meldalio.rcslib.calls.CallService;
import com.meldalio.rcslib.calls.CallServiceBinder;
import com.meldalio.rcslib.calls.PhoneCall;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * Extends LinearLayout so the inflated buttons become its children, and takes call events as a
 * CallService.CallListener and route events as an AudioStateTracker.AudioStateListener.
 */
@TargetApi(23)
public class CallCommanderBarManager extends LinearLayout implements CallService.CallListener, AudioStateTracker.AudioStateListener {

    //======================================================================================================================
    // INNER CLASSES
    //======================================================================================================================
    public interface CallBarListener {
        /**
         * Receives the speaker button's new selected state; it fires only when a call service is
         * attached and the route is not Bluetooth.
         */
        void onSpeakerToggled(boolean pToggled);
        /**
         * Receives the dialer button's new selected state; it fires on every dialer click.
         */
        void onDialerToggled(boolean pToggled);
    }

    //======================================================================================================================
    // PROPERTIES
    //======================================================================================================================

    private Context context;
    /**
     * Set by attachCallService; while it is null, clicks only flip button selection without
     * touching the call, and add-participant stays hidden.
     */
    private CallServiceBinder callServiceHolder;
    /**
     * Null until setListener is called; detach clears it again.
     */
    private CallBarListener listener;
    /**
     * The last non-null call given to updateForCall; the hold click needs it and does nothing
     * while it is null.
     */
    private PhoneCall currentCall;
    @BindView(R.id.call_bar_speaker) View speaker;
    @BindView(R.id.call_bar_mic) View mic;
    @BindView(R.id.call_bar_dialer) View dialer;
    /**
     * These three buttons may be null when the chosen layout lacks them, so their uses check for
     * null.
     */
    @Nullable @BindView(R.id.call_bar_hold) View hold;
    @Nullable @BindView(R.id.call_bar_add) View addParticipant;
    @Nullable @BindView(R.id.call_bar_bluetooth) View bluetooth;
    /**
     * Labels that showTexts and hideTexts fade in and out.
     */
    @Nullable @BindViews({R.id.call_bar_speaker_text, R.id.call_bar_mute_text, R.id.call_bar_dialer_text}) List<View> texts;

    /**
     * Injected in initialize, which skips injection in edit mode; detach sets it to null.
     */
    @Inject AudioStateTracker audioRouteManager;

    //======================================================================================================================
    // CALL SERVICE
    //======================================================================================================================
    @Override public final void onMuteChanged(boolean pIsMuted) {
        // Mirrors the mute state into the mic button's selection, so muting done elsewhere also
        // shows on the bar.
        mic.setSelected(pIsMuted);
    }
    @Override public final void onCallDetailsChanged(PhoneCall pPhoneCall) { updateForCall(pPhoneCall); }
    /**
     * Added or removed calls leave the bar as it is; it changes again only on the next update or
     * state change.
     */
    @Override public final void onCallAdded(PhoneCall pPhoneCall) { }
    @Override public final void onCallStateChanged(PhoneCall pPhoneCall) { updateForCall(pPhoneCall); }
    @Override public final void onCallRemoved(PhoneCall pPhoneCall) { }

    //======================================================================================================================
    // AUDIO STATE
    //======================================================================================================================
    @Override public final void onRouteChanged(int pNewRoute) {
        // A Bluetooth route disables the speaker button and selects the Bluetooth button; any
        // other route re-enables the speaker and deselects Bluetooth.
        if (CallAudioState.ROUTE_BLUETOOTH == pNewRoute) {
            speaker.setEnabled(false);
            if (null != bluetooth) { bluetooth.setSelected(true); }
        } else {
            speaker.setEnabled(true);
            if (null != bluetooth) { bluetooth.setSelected(false); }
        }
    }

    @Override
    public final void onSupportedRoutesChanged(AudioStateTracker.SupportedRoutes supportedRoutes) {
        updateAudioState(supportedRoutes);
    }

    //======================================================================================================================
    // CONSTRUCTORS
    //======================================================================================================================
    public CallCommanderBarManager(Context context) { super(context); initialize(context, null); }
    /**
     * All four constructors defer to initialize; only those given an AttributeSet can pick the
     * fullscreen layout.
     */
    public CallCommanderBarManager(Context context, AttributeSet attrs) { super(context, attrs); initialize(context,attrs); }
    public CallCommanderBarManager(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); initialize(context, attrs); }
    public CallCommanderBarManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); initialize(context, attrs); }

    //======================================================================================================================
    // HELPERS
    //======================================================================================================================
    private void initialize(Context context, AttributeSet attributeSet) {
        // The compact layout is the default; with attributes, index 0 of the
        // CallCommanderBarManager styleable is read as a boolean (default false), so an attribute
        // set to true selects call_commander_call_bar_fullscreen.
        int styleId = R.layout.call_commander_call_bar;
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CallCommanderBarManager, 0, 0);
            boolean fullscreenEnabled = typedArray.getBoolean(0, false);
            styleId = fullscreenEnabled ? R.layout.call_commander_call_bar_fullscreen : R.layout.call_commander_call_bar;
            // The TypedArray has to be recycled after use to hand it back to the framework.
            typedArray.recycle();
        }

        // attachToRoot is true, so the layout's views are added as children of this bar.
        LayoutInflater.from(context).inflate(styleId, this, true);
        // In the layout editor the bar stops after inflating, skipping injection, binding and
        // listener registration, which need the running app.
        if (isInEditMode()) {
            return;
        }
        RcsApplication.getRcsComponent().inject(this);
        // Binding must follow inflation so the button views exist; this view serves as both the
        // target and the view source.
        ButterKnife.bind(this, this);

        this.context = context;

        // The current supported routes are applied at once so the bar is correct before the first
        // change event arrives.
        audioRouteManager.addListener(this);
        updateAudioState(audioRouteManager.getSupportedRoutes());

        // Animates buttons that setViewVisible shows or hides.
        setLayoutTransition(new LayoutTransition());
    }

    /**
     * Copies only the selected state and visibility, not the enabled state, and does nothing when
     * either view is null, for example when only one of two bars has a hold button.
     */
    private static void copyViewState(@Nullable View original, View destination) {
        if (original != null && destination != null) {
            destination.setSelected(original.isSelected());
            destination.setVisibility(original.getVisibility());
        }
    }

    /**
     * Maps false to GONE rather than INVISIBLE, so a hidden button gives its space to the others.
     */
    private static void setViewVisible(View pView, boolean pVisible) {
        int state = pVisible ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibilityIfChanged(pView, state);
    }

    /**
     * The Bluetooth button is shown only when that route is supported, and the speaker is enabled
     * only when the speaker route is.
     */
    private void updateAudioState(AudioStateTracker.SupportedRoutes supportedRoutes) {
        setViewVisible(bluetooth, supportedRoutes.supportsBluetooth());
        speaker.setEnabled(supportedRoutes.supportsSpeaker());
    }

    /**
     * Fades each label to full opacity over 250 ms; does nothing when texts is null.
     */
    public final void showTexts() {
        if (null != texts) {
            for (View t : texts) {
                t.animate().setDuration(250).alpha(1f);
            }
        }
    }

    public final void setListener(CallBarListener listener) {
        this.listener = listener;
    }

    /**
     * Copies state only when the other bar is VISIBLE; otherwise this bar stays as it is.
     */
    public final void copyStateFrom(CallCommanderBarManager original) {
        if (original.getVisibility() == View.VISIBLE) {
            CallCommanderBarManager.copyViewState(original.speaker, speaker);
            CallCommanderBarManager.copyViewState(original.mic, mic);
            CallCommanderBarManager.copyViewState(original.dialer, dialer);
            CallCommanderBarManager.copyViewState(original.hold, hold);
            CallCommanderBarManager.copyViewState(original.addParticipant, addParticipant);
            CallCommanderBarManager.copyViewState(original.bluetooth, bluetooth);
        }
    }

    /**
     * Registers this bar for call events; until this is called, clicks cannot change the call.
     */
    public final void attachCallService(CallServiceBinder service) {
        callServiceHolder = service;
        callServiceHolder.getService().addListener(this);
    }

    public final void hideTexts() {
        if (null != texts) {
            for (View t : texts) {
                t.animate().setDuration(250).alpha(0f);
            }
        }
    }

    /**
     * Reports false when there is no dialer view.
     */
    public final boolean isDialerSelected() {
        return null != dialer && dialer.isSelected();
    }

    /**
     * Unregisters before nulling because the references are needed to unregister; a second call
     * does nothing more because of the null checks.
     */
    public final void detach() {
        if (null != audioRouteManager) {
            audioRouteManager.removeListener(this);
        }
        if (null != callServiceHolder) {
            callServiceHolder.getService().removeListener(this);
        }

        currentCall = null;
        audioRouteManager = null;
        callServiceHolder = null;
        listener = null;
    }


    //======================================================================================================================
    // INNER
    //======================================================================================================================
    public final void updateForCall(PhoneCall pPhoneCall) {
        // A null call is ignored, and the bar keeps its previous state.
        if (pPhoneCall == null) {
            return;
        }

        currentCall = pPhoneCall;

        // A disconnected call disables every button, but their visibility is still set below.
        boolean isEnabled = !pPhoneCall.isDisconnected();
        speaker.setEnabled(isEnabled);
        mic.setEnabled(isEnabled);
        dialer.setEnabled(isEnabled);

        if (hold != null) {
            hold.setEnabled(isEnabled);
        }
        if (addParticipant != null) {
            addParticipant.setEnabled(isEnabled);
        }
        if (bluetooth != null) {
            bluetooth.setEnabled(isEnabled);
        }


        // Speaker and dialer are always shown; the mic is shown only when the call can be muted.
        setViewVisible(speaker, true);
        setViewVisible(mic, pPhoneCall.canMute());
        setViewVisible(dialer, true);

        setViewVisible(hold, pPhoneCall.canHold());

        // With a service, add-participant follows canAddCall, and hold is shown only if the call
        // can hold and the service does not report hold as unavailable; for example, canHold true
        // with isHoldUnavailable true hides hold. Without a service, add-participant is hidden.
        if (callServiceHolder != null) {
            setViewVisible(addParticipant, callServiceHolder.getService().canAddCall());
            setViewVisible(hold, pPhoneCall.canHold() && !callServiceHolder.getService().isHoldUnavailable());
        } else {
            setViewVisible(hold, pPhoneCall.canHold());
            setViewVisible(addParticipant, false);
        }

        // The hold button's selection mirrors whether the call is on hold.
        if (hold != null) {
            hold.setSelected(pPhoneCall.isOnHold());
        }
    }

    //======================================================================================================================
    // BUTTERKNIFE BELOW
    //======================================================================================================================
    @OnClick(R.id.call_bar_speaker)
    @Optional
    public void onSpeakerClick() {
        // While audio goes to Bluetooth, a speaker click is ignored and its selection stays
        // unchanged.
        if (audioRouteManager.getRoute() == CallAudioState.ROUTE_BLUETOOTH) {
            return; //In bluetooth mode do nothing
        }

        final boolean selected = speaker.isSelected();

        // Selected means the speaker is on, so a click routes to wired or earpiece; otherwise it
        // routes to the speaker. The listener gets the new state.
        if (callServiceHolder != null) {
            if (selected) {
                callServiceHolder.getService().setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
            } else {
                callServiceHolder.getService().setAudioRoute(CallAudioState.ROUTE_SPEAKER);
            }
            if (listener != null) {
                listener.onSpeakerToggled(!selected);
            }
        }

        // Selection flips even with no call service attached; in that case no route change is
        // requested.
        speaker.setSelected(!selected);
    }

    @OnClick(R.id.call_bar_bluetooth)
    @Optional
    public void onBluetoothClick() {
        // Needs both the button and a service. Turning Bluetooth off routes to wired or earpiece
        // and re-enables the speaker; turning it on disables the speaker, as onRouteChanged does.
        if (null != bluetooth && null != callServiceHolder) {
            final boolean selected = bluetooth.isSelected();
            if (selected) {
                callServiceHolder.getService().setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
                speaker.setEnabled(true);
            } else {
                callServiceHolder.getService().setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
                speaker.setEnabled(false);
            }
            bluetooth.setSelected(!selected);
        }
    }

    @OnClick(R.id.call_bar_mic)
    @Optional
    public void onMicClick() {
        // Selected means muted, so a click unmutes when selected and mutes otherwise; the
        // selection flips even without a service.
        final boolean selected = mic.isSelected();

        if (callServiceHolder != null) {
            if (selected) {
                callServiceHolder.getService().unmute();
            } else {
                callServiceHolder.getService().mute();
            }
        }

        mic.setSelected(!selected);
    }

    @OnClick(R.id.call_bar_dialer)
    @Optional
    public void onDialerClick() {
        // The dialer toggle is local only: it flips the selection and tells the listener, and
        // never calls the service.
        final boolean selected = !dialer.isSelected();
        dialer.setSelected(selected);
        if (listener != null) {
            listener.onDialerToggled(selected);
        }
    }

    @OnClick(R.id.call_bar_hold)
    @Optional
    public void onHoldClick() {
        // Needs a current call and a hold button; otherwise the click does nothing.
        if (currentCall == null || hold == null) {
            return;
        }

        // When hold is selected, the current call is resumed. Otherwise the service is asked for
        // held calls using the current call's id. If any exist, the first one is resumed instead
        // of holding the current call, and the answered-call activity is started for it; only when
        // none exist is the current call put on hold.
        final boolean selected = hold.isSelected();
        if (callServiceHolder != null) {
            if (selected) {
                callServiceHolder.getService().unholdCall(currentCall.getId());
            } else {
                List<PhoneCall> phoneCalls = callServiceHolder.getService().getHeldCalls(currentCall.getId());
                if (phoneCalls.size() > 0) {
                    PhoneCall phoneCall = phoneCalls.get(0);
                    callServiceHolder.getService().unholdCall(phoneCall.getId());
                    Intent intent = CallCommanderDefaultDialerActivity.createAnsweredCallIntent(context, phoneCall.getId(), phoneCall.getPhoneNumber());
                    context.startActivity(intent);
                } else {
                    callServiceHolder.getService().holdCall(currentCall.getId());
                }
            }
        }

        hold.setSelected(!selected);
    }

    @OnClick(R.id.call_bar_add)
    @Optional
    public void onAddParticipantClick() {
        // Uses the context stored in initialize to open the dialer.
        IntentLauncher.openDialer(context);
    }

}
