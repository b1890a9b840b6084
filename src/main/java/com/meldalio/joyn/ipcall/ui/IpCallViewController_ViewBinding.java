/*
 * Binds views for IpCallViewController with ButterKnife. The constructor looks up each view by id
 * in the given root, casts it into the target's fields, and wires click, long-click and touch
 * handlers to the target's methods. It keeps private references only to views that got listeners.
 * unbind clears the target fields and those listeners, so the views no longer reach the target.
 * Construction must happen on the main thread after the layout with every listed id is inflated,
 * and unbind may run only once.
 */
package com.meldalio.joyn.ipcall.ui;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.ui.widget.IncomingVideoPreview;
import com.meldalio.joyn.camera.ui.widget.CaptureImageView;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.rcslib.ui.widget.TooltipView;

public final class IpCallViewController_ViewBinding implements Unbinder {
    /**
     * A null value marks the binding as already undone.
     */
    private IpCallViewController target;

    /**
     * This field and the view fields below are kept only so unbind can detach their listeners.
     */
    private View mainLayoutView;

    private View outgoingPreviewView;

    private View hangupBtnView;

    private View cameraBtnView;

    private View microphoneBtnView;

    private View cancelButtonView;

    private View captureButtonView;

    private View sendButtonView;

    private View restartButtonView;

    /**
     * Suppresses lint's accessibility check because the capture button gets a touch listener that
     * never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public IpCallViewController_ViewBinding(final IpCallViewController target, View source) {
        this.target = target;

        View view;
        // findRequiredView and castView throw IllegalStateException when the id is absent or the
        // view has the wrong class, and the message uses the description given here.
        view = Utils.findRequiredView(source, R.id.ip_call_layout, "field 'mainLayout' and method 'onCallScreenClick'");
        target.mainLayout = Utils.castView(view, R.id.ip_call_layout, "field 'mainLayout'", ViewGroup.class);
        mainLayoutView = view;
        // ButterKnife's debouncing listener ignores further clicks on all views using it until the
        // main thread has handled the pending one, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCallScreenClick();
            }
        });
        // The video controller later reads this field as its outgoing preview, so this binding
        // must exist before that controller is built.
        view = Utils.findRequiredView(source, R.id.ip_call_video_out_preview, "field 'outgoingVideoPreview' and method 'onOutPreviewClick'");
        target.outgoingVideoPreview = Utils.castView(view, R.id.ip_call_video_out_preview, "field 'outgoingVideoPreview'", OutgoingVideoPreview.class);
        outgoingPreviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOutPreviewClick();
            }
        });
        // Views without handlers are looked up and cast in one step and are not kept here, since
        // unbind has nothing to detach from them.
        target.incomingVideoPreview = Utils.findRequiredViewAsType(source, R.id.ip_call_video_in_preview, "field 'incomingVideoPreview'", IncomingVideoPreview.class);
        // This view uses the outgoing preview class too but gets no handler.
        target.recordingVideoView = Utils.findRequiredViewAsType(source, R.id.ip_call_video_recorded_preview, "field 'recordingVideoView'", OutgoingVideoPreview.class);
        target.buddyContactDisplayName = Utils.findRequiredViewAsType(source, R.id.ip_call_display_name, "field 'buddyContactDisplayName'", TextView.class);
        target.ipCallStatusTv = Utils.findRequiredViewAsType(source, R.id.ip_call_state, "field 'ipCallStatusTv'", TextView.class);
        target.ipCallSubStateView = Utils.findRequiredViewAsType(source, R.id.ip_call_sub_state, "field 'ipCallSubStateView'", TextView.class);
        target.contactPhoto = Utils.findRequiredViewAsType(source, R.id.ip_call_contact_photo, "field 'contactPhoto'", ImageView.class);
        target.ipCallInfoTextsLayout = Utils.findRequiredViewAsType(source, R.id.ip_call_info_texts_layout, "field 'ipCallInfoTextsLayout'", ViewGroup.class);
        // Binds this as a plain View, so no cast is needed.
        target.ipCallOverlay = Utils.findRequiredView(source, R.id.ip_call_overlay, "field 'ipCallOverlay'");
        target.ipCallFabsLayout = Utils.findRequiredViewAsType(source, R.id.ip_call_controls, "field 'ipCallFabsLayout'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.ip_call_hangup_btn, "field 'hangupBtn' and method 'onCallHangupButtonClick'");
        target.hangupBtn = Utils.castView(view, R.id.ip_call_hangup_btn, "field 'hangupBtn'", ImageView.class);
        hangupBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCallHangupButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ip_call_camera_btn, "field 'cameraBtn' and method 'onCameraOptionClick'");
        target.cameraBtn = Utils.castView(view, R.id.ip_call_camera_btn, "field 'cameraBtn'", ImageView.class);
        cameraBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCameraOptionClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ip_call_microphone_btn, "field 'microphoneBtn' and method 'onMicrophoneOptionClick'");
        target.microphoneBtn = Utils.castView(view, R.id.ip_call_microphone_btn, "field 'microphoneBtn'", ImageView.class);
        microphoneBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMicrophoneOptionClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ip_call_cancel_button, "field 'ipCallCancelButton' and method 'onCallCancelButtonClick'");
        target.ipCallCancelButton = Utils.castView(view, R.id.ip_call_cancel_button, "field 'ipCallCancelButton'", ImageView.class);
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCallCancelButtonClick();
            }
        });
        // The description names the field and both methods, so a missing id reports every binding
        // that depends on it.
        view = Utils.findRequiredView(source, R.id.ip_call_camera_capture, "field 'ipCallCaptureButton', method 'onCaptureClicked', and method 'onCaptureTouched'");
        target.ipCallCaptureButton = Utils.castView(view, R.id.ip_call_camera_capture, "field 'ipCallCaptureButton'", CaptureImageView.class);
        captureButtonView = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.onCaptureClicked();
            }
        });
        // A true result from onCaptureTouched consumes the event before the view's own touch
        // handling, which detects long presses. The long-click handler therefore fires only while
        // touches are passed on with false.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onCaptureTouched(event);
            }
        });
        target.ipCallTooltipView = Utils.findRequiredViewAsType(source, R.id.ip_call_camera_tooltip, "field 'ipCallTooltipView'", TooltipView.class);
        view = Utils.findRequiredView(source, R.id.ip_call_send_button, "field 'ipCallSendButton' and method 'onSendClicked'");
        target.ipCallSendButton = Utils.castView(view, R.id.ip_call_send_button, "field 'ipCallSendButton'", ImageView.class);
        sendButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSendClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.ip_call_restart_button, "field 'ipCallRestartButton' and method 'onRestartClicked'");
        target.ipCallRestartButton = Utils.castView(view, R.id.ip_call_restart_button, "field 'ipCallRestartButton'", ImageView.class);
        restartButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRestartClicked();
            }
        });
        // A layout missing any of these ids makes binding fail like the others.
        target.ipCallPostCallButtonsLayout = Utils.findRequiredView(source, R.id.ip_call_post_call_buttons_layout, "field 'ipCallPostCallButtonsLayout'");
        target.statusBarBackground = Utils.findRequiredView(source, R.id.status_bar_background, "field 'statusBarBackground'");
        // ip_call_controls and ip_call_camera_capture are also bound to ipCallFabsLayout and
        // ipCallCaptureButton above, so these entries are the same view objects.
        target.navigationBarDependents = Utils.listOf(
                Utils.findRequiredView(source, R.id.ip_call_answer_call_stub, "field 'navigationBarDependents'"),
                Utils.findRequiredView(source, R.id.ip_call_controls, "field 'navigationBarDependents'"),
                Utils.findRequiredView(source, R.id.ip_call_camera_capture, "field 'navigationBarDependents'"));
    }

    @Override
    public final void unbind() {
        IpCallViewController target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every view field lets the target outlive the inflated layout without holding it.
        target.mainLayout = null;
        target.outgoingVideoPreview = null;
        target.incomingVideoPreview = null;
        target.recordingVideoView = null;
        target.buddyContactDisplayName = null;
        target.ipCallStatusTv = null;
        target.ipCallSubStateView = null;
        target.contactPhoto = null;
        target.ipCallInfoTextsLayout = null;
        target.ipCallOverlay = null;
        target.ipCallFabsLayout = null;
        target.hangupBtn = null;
        target.cameraBtn = null;
        target.microphoneBtn = null;
        target.ipCallCancelButton = null;
        target.ipCallCaptureButton = null;
        target.ipCallTooltipView = null;
        target.ipCallSendButton = null;
        target.ipCallRestartButton = null;
        target.ipCallPostCallButtonsLayout = null;
        target.statusBarBackground = null;
        target.navigationBarDependents = null;

        // The anonymous listeners capture the target, so detaching each one removes the view's
        // path back to it.
        mainLayoutView.setOnClickListener(null);
        mainLayoutView = null;
        outgoingPreviewView.setOnClickListener(null);
        outgoingPreviewView = null;
        hangupBtnView.setOnClickListener(null);
        hangupBtnView = null;
        cameraBtnView.setOnClickListener(null);
        cameraBtnView = null;
        microphoneBtnView.setOnClickListener(null);
        microphoneBtnView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
        // The capture button carries two listeners, and both are removed.
        captureButtonView.setOnLongClickListener(null);
        captureButtonView.setOnTouchListener(null);
        captureButtonView = null;
        sendButtonView.setOnClickListener(null);
        sendButtonView = null;
        restartButtonView.setOnClickListener(null);
        restartButtonView = null;
    }
}
