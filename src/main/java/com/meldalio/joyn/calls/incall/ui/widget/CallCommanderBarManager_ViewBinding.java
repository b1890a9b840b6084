/*
 * Connects CallCommanderBarManager's button fields to views in its inflated layout and sets click
 * listeners on them; unbind undoes both. Speaker, mic and dialer are required, and the lookup
 * fails when they are missing. Hold, add-participant and Bluetooth are optional: they may stay
 * null, and they get a listener only when found. The views that got listeners are kept in this
 * object so unbind can detach those listeners after the target's fields are cleared.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

/**
 * Bindings and on-click listeners for CallCommanderBarManager.
 *
 */
public class CallCommanderBarManager_ViewBinding implements Unbinder {
    /**
     * Stays non-null until unbind; null means the bindings were already cleared.
     */
    private CallCommanderBarManager target;

    @UiThread
    public CallCommanderBarManager_ViewBinding(CallCommanderBarManager target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the layout has no view with this id, so binding fails for
        // layouts that lack a required button.
        target.speaker = Utils.findRequiredView(source, R.id.call_bar_speaker, "field 'speaker'");
        view = target.speaker;
        speakerView = view;
        view.setOnClickListener(new SpeakerClickListener(this, target));

        target.mic = Utils.findRequiredView(source, R.id.call_bar_mic, "field 'mic'");
        view = target.mic;
        micView = view;
        view.setOnClickListener(new MicClickListener(this, target));

        target.dialer = Utils.findRequiredView(source, R.id.call_bar_dialer, "field 'dialer'");
        view = target.dialer;
        dialerView = view;
        view.setOnClickListener(new DialerClickListener(this, target));

        // Plain findViewById lets this field stay null; the listener and holdView are set only
        // when the view exists.
        target.hold = source.findViewById(R.id.call_bar_hold);
        view = target.hold;
        if (view != null) {
            holdView = view;
            view.setOnClickListener(new HoldClickListener(this, target));
        }

        target.addParticipant = source.findViewById(R.id.call_bar_add);
        view = target.addParticipant;
        if (view != null) {
            addParticipantView = view;
            view.setOnClickListener(new AddParticipantClickListener(this, target));
        }

        target.bluetooth = source.findViewById(R.id.call_bar_bluetooth);
        view = target.bluetooth;
        if (view != null) {
            bluetoothView = view;
            view.setOnClickListener(new BluetoothClickListener(this, target));
        }

        // The three label ids are gathered into texts with Utils.listOf.
        target.texts = Utils.listOf(
            source.findViewById(R.id.call_bar_speaker_text),
            source.findViewById(R.id.call_bar_mute_text),
            source.findViewById(R.id.call_bar_dialer_text));
    }

    /**
     * The target is cleared first, so a second unbind throws IllegalStateException instead of
     * clearing twice.
     */
    @CallSuper @Override public void unbind() {
        CallCommanderBarManager target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.speaker = null;
        target.mic = null;
        target.dialer = null;
        target.hold = null;
        target.addParticipant = null;
        target.bluetooth = null;
        target.texts = null;

        speakerView.setOnClickListener(null);
        speakerView = null;
        micView.setOnClickListener(null);
        micView = null;
        dialerView.setOnClickListener(null);
        dialerView = null;

        // Optional views are cleared only when they got a listener during binding.
        if (holdView != null) {
            holdView.setOnClickListener(null);
            holdView = null;
        }

        if (addParticipantView != null) {
            addParticipantView.setOnClickListener(null);
            addParticipantView = null;
        }

        if (bluetoothView != null) {
            bluetoothView.setOnClickListener(null);
            bluetoothView = null;
        }
    }


    //======================================================================================================================
    // ON CLICK VIEWS
    //======================================================================================================================
    private View speakerView;
    /**
     * Hold the views that received click listeners, so unbind can remove the listeners without
     * reading the target's fields, which are nulled first.
     */
    private View micView;
    private View dialerView;
    private View holdView;
    private View addParticipantView;
    private View bluetoothView;
}
