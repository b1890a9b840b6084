/*
 * Drives the video call screen of an activity whose views are bound by ButterKnife, with the
 * activity calling the show methods as a call goes through its incoming, calling, connected and
 * post-call phases. One state field, changed only through setState, decides how taps on the screen
 * and on the outgoing preview swap or expand the two video previews; leaving the post-call state
 * hides its controls. User actions such as answer, reject, hang-up, mute, camera, capture, send,
 * restart and cancel are handed to the CallScreenListener rather than acted on here. In the
 * post-call state a long press on the capture button starts a capture timed by a java.util.Timer,
 * and a stored recording can be replayed, sent or discarded. release stops the timer, unregisters
 * from EventBus and unbinds the views when the screen goes away.
 */
package com.meldalio.joyn.ipcall.ui;

import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ui.widget.AnswerIncomingCallView;
import com.meldalio.joyn.calls.incall.ui.widget.IncomingVideoPreview;
import com.meldalio.joyn.camera.ui.widget.CaptureImageView;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.joyn.camera.ui.widget.TransformableVideoPreview;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.Resolution;
import com.meldalio.joyn.contacts.profile.ui.BaseAvatarDrawable;
import com.meldalio.joyn.contacts.profile.ui.ContactPictureHandler;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.ui.widget.TooltipView;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class IpCallViewController implements AnswerIncomingCallView.CallActionListener {

    @IntDef({CallState.STATE_CALLING, CallState.STATE_INCOMING, CallState.STATE_IN_CALL, CallState.STATE_OUTGOING_PREVIEW, CallState.STATE_OVERLAY, CallState.STATE_POST_CALL, CallState.STATE_RECORDING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallState {
        int STATE_CALLING = 1;
        int STATE_INCOMING = 2;
        int STATE_IN_CALL = 3;
        int STATE_OUTGOING_PREVIEW = 4;
        int STATE_OVERLAY = 5;
        int STATE_POST_CALL = 6;
        int STATE_RECORDING = 7;

        int[] STATES = {STATE_CALLING, STATE_INCOMING, STATE_IN_CALL, STATE_OUTGOING_PREVIEW, STATE_OVERLAY, STATE_POST_CALL, STATE_RECORDING};
    }

    private CallScreenListener listener;
    private AppCompatActivity activity;
    private Unbinder unbinder;

    /**
     * Views whose bottom margin applyWindowInsets grows by the navigation bar height.
     */
    @SuppressWarnings("unused") @BindViews({R.id.ip_call_answer_call_stub, R.id.ip_call_controls, R.id.ip_call_camera_capture})
    List<View> navigationBarDependents;

    @BindView(R.id.ip_call_layout) ViewGroup mainLayout;
    @SuppressWarnings("unused") @BindView(R.id.ip_call_hangup_btn) ImageView hangupBtn;
    @BindView(R.id.ip_call_camera_btn) ImageView cameraBtn;
    @BindView(R.id.ip_call_microphone_btn) ImageView microphoneBtn;
    @BindView(R.id.ip_call_contact_photo) ImageView contactPhoto;
    @BindView(R.id.ip_call_display_name) TextView buddyContactDisplayName;

    @BindView(R.id.status_bar_background) View statusBarBackground;
    @BindView(R.id.ip_call_video_recorded_preview) OutgoingVideoPreview recordingVideoView;
    @BindView(R.id.ip_call_restart_button) ImageView ipCallRestartButton;
    @SuppressWarnings("unused") @BindView(R.id.ip_call_video_out_preview) OutgoingVideoPreview outgoingVideoPreview;
    @SuppressWarnings("unused") @BindView(R.id.ip_call_send_button) ImageView ipCallSendButton;
    @BindView(R.id.ip_call_post_call_buttons_layout) View ipCallPostCallButtonsLayout;

    @SuppressWarnings("unused") @BindView(R.id.ip_call_video_in_preview) IncomingVideoPreview incomingVideoPreview;
    @BindView(R.id.ip_call_controls) ViewGroup ipCallFabsLayout;
    @BindView(R.id.ip_call_overlay) View ipCallOverlay;

    @BindView(R.id.ip_call_info_texts_layout) ViewGroup ipCallInfoTextsLayout;
    @BindView(R.id.ip_call_sub_state) TextView ipCallSubStateView;
    @BindView(R.id.ip_call_state) TextView ipCallStatusTv;

    @SuppressWarnings("unused") @BindView(R.id.ip_call_camera_capture) CaptureImageView ipCallCaptureButton;

    @BindView(R.id.ip_call_cancel_button) ImageView ipCallCancelButton;
    @SuppressWarnings("unused") @BindView(R.id.ip_call_camera_tooltip) TooltipView ipCallTooltipView;

    /**
     * Only flipped here by the camera button and reported by isCameraOn; the actual camera change
     * is left to the listener.
     */
    private boolean cameraOn = true;
    private boolean paused;

    /**
     * Set by showRecording and read by playRecording; recordingUri is also handed to the listener
     * on send.
     */
    private MediaFilePlayer recordingPlayer;
    private Uri recordingUri;
    private Resolution recordingSize;
    /**
     * Starts at 0, which matches no CallState, so the first setState call always counts as a
     * change.
     */
    @CallState int state;

    /**
     * True from the long press that starts a capture until the finger lifts or a second long press
     * ends it.
     */
    boolean captureHeld;
    /**
     * Non-null only while a capture runs; endCapture and release cancel it and set it back to
     * null.
     */
    private Timer captureTimer;

    /**
     * True from showIncomingVideo until showConnected; while true, setStatusText wraps the text in
     * the establishing string.
     */
    boolean establishing;
    /**
     * Inflated from its ViewStub on the first incoming call; later incoming calls reuse this view.
     */
    AnswerIncomingCallView answerView;

    /**
     * Binds views from the whole activity, so the activity's layout must already be set when this
     * runs.
     */
    public IpCallViewController(AppCompatActivity activity, CallScreenListener listener) {
        this.listener = listener;
        this.activity = activity;
        unbinder = ButterKnife.bind(this, activity);

        establishing = false;
    }

    /**
     * Acts only on a real change, so setting STATE_POST_CALL while already in it does nothing.
     * Leaving STATE_POST_CALL hides the sub-state text, the cancel and capture buttons and the
     * overlay. Entering a state shows nothing, so each caller sets up its own views.
     */
    private void setState(@CallState int state) {
        if (this.state != state) {
            int previousState = this.state;
            this.state = state;
            if (previousState == CallState.STATE_POST_CALL) {
                ViewUtils.setVisibilityIfChanged(ipCallSubStateView, View.GONE);
                ViewUtils.setVisibilityIfChanged(ipCallCancelButton, View.GONE);
                ViewUtils.setVisibilityIfChanged(ipCallCaptureButton, View.GONE);
                ViewUtils.setVisibilityIfChanged(ipCallOverlay, View.GONE);
            }
        }
    }

    /**
     * Fades over 600 ms. A fade-in first sets alpha to 0 so it always starts from transparent. A
     * fade-out runs only on a VISIBLE view, so a view already hidden is left alone. A null target
     * is ignored.
     */
    void animateAlpha(View target, boolean fadeIn) {
        if (target == null) return;
        if (fadeIn) {
            target.setAlpha(0f);
            target.animate().alpha(1f).setDuration(600L).setListener(new ShowViewAnimatorListener(this, target));
        } else if (target.getVisibility() == View.VISIBLE) {
            target.animate().alpha(0f).setDuration(600L).setListener(new HideViewAnimatorListener(this, target));
        }
    }

    /**
     * Animates the overlay's alpha over 300 ms from whatever value it currently has; the listener
     * given the controller differs for showing and hiding.
     */
    private void setOverlayVisible(boolean visible) {
        if (ipCallOverlay == null) return;
        if (visible) {
            ipCallOverlay.animate().alpha(1f)
                    .setListener(new ShowOverlayAnimatorListener(this))
                    .setDuration(300);
        } else {
            ipCallOverlay.animate().alpha(0f)
                    .setListener(new HideOverlayAnimatorListener(this))
                    .setDuration(300);
        }
    }


    /**
     * A null uri leaves the screen unchanged. The player is created once and reused, and the uri
     * and size are stored first because playRecording reads them.
     */
    public final void showRecording(Uri recordingUri, Resolution recordingSize) {
        if (recordingUri == null) return;

        ViewUtils.setVisibilityIfChanged(ipCallPostCallButtonsLayout, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(ipCallCaptureButton, View.GONE);

        if (this.recordingPlayer == null) {
            this.recordingPlayer = new MediaFilePlayer();
        }

        this.recordingUri = recordingUri;
        this.recordingSize = recordingSize;
        // playRecording toggles, so if the reused player is still playing, this call stops it
        // instead of starting the new recording.
        playRecording();
    }

    @Override
    public final void onAccept() {
        listener.onCallAnswered();
    }

    @Override
    public final void onReject() {
        listener.onCallRejected();
    }

    /**
     * Turns the screen into the post-call view showing text. It first tells the listener to stop
     * the call without closing the screen and to restart. It then enters STATE_POST_CALL, shows
     * the sub-state, cancel and capture controls with capture progress reset to 0 of 10000, and
     * fades out the call controls.
     */
    public final void showCallState(String text) {
        listener.stopCall(false);
        listener.onRestartRequested();
        setState(CallState.STATE_POST_CALL);
        setOverlayVisible(true);
        ipCallStatusTv.setText(text);

        ViewUtils.setVisibilityIfChanged(ipCallSubStateView, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(ipCallCancelButton, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(ipCallCaptureButton, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(ipCallPostCallButtonsLayout, View.GONE);

        ipCallCaptureButton.setMax(10000L);
        ipCallCaptureButton.setProgress(0);

        animateAlpha(ipCallFabsLayout, false);

        // The camera tooltip is shown at most 5 times
        int tooltipDisplayCount = JoynPreferences.getIntPref(activity, "pref_video_call_camera_tooltip_display", 0);
        // Example: on first use the stored count is 0, so the tooltip shows and 1 is stored. The
        // fifth showing stores 5, and from then on the check fails.
        if (tooltipDisplayCount < 5) {
            JoynPreferences.putIntPref(activity, "pref_video_call_camera_tooltip_display", ++tooltipDisplayCount);
            ipCallTooltipView.show();
        }
    }


    public final void setBuddyName(String buddyContactDisplayName) {
        this.buddyContactDisplayName.setText(buddyContactDisplayName);
    }


    /**
     * Fades in the call controls, hang-up button and outgoing preview, fades out the answer view
     * (nothing happens if it is null or not visible) and hides the overlay; the state is not
     * changed here.
     */
    public final void showConnected() {
        animateAlpha(ipCallFabsLayout, true);
        animateAlpha(answerView, false);
        animateAlpha(hangupBtn, true);
        animateAlpha(outgoingVideoPreview, true);
        setOverlayVisible(false);

        // Cleared after connecting so setStatusText shows the plain elapsed time.
        // formatElapsedTime(0) gives "00:00".
        establishing = false;
        setStatusText(DateUtils.formatElapsedTime(0));
    }


    /**
     * For an outgoing call: sets STATE_CALLING and shows the outgoing preview. Each call adds
     * another OutgoingPreviewReadyListener to it.
     */
    public final void showCalling() {
        setState(CallState.STATE_CALLING);
        ipCallStatusTv.setText(activity.getString(R.string.ipcall_calling));
        ViewUtils.setVisibilityIfChanged(outgoingVideoPreview, View.VISIBLE);
        outgoingVideoPreview.addListener(new OutgoingPreviewReadyListener(this));
    }


    /**
     * Swaps the contact photo for the incoming video and sets STATE_INCOMING, so later taps swap
     * the previews; the status text reads as establishing until showConnected.
     */
    public final void showIncomingVideo() {
        setState(CallState.STATE_INCOMING);
        ViewUtils.setVisibilityIfChanged(contactPhoto, View.GONE);
        ViewUtils.setVisibilityIfChanged(incomingVideoPreview, View.VISIBLE);
        incomingVideoPreview.addListener(new IncomingPreviewReadyListener(this));

        establishing = true;
    }


    /**
     * findViewById finds the stub only before its first inflate, because ViewStub.inflate replaces
     * the stub in the hierarchy. After that it returns null, and the existing answerView is faded
     * back in if GONE and reset to idle. If neither exists, the method returns before the overlay
     * and photo are set.
     */
    public final void showIncomingCall(PhoneNumber from) {
        setState(CallState.STATE_CALLING);
        ViewUtils.setVisibilityIfChanged(ipCallInfoTextsLayout, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(hangupBtn, View.GONE);
        ViewUtils.setVisibilityIfChanged(contactPhoto, View.VISIBLE);
        ipCallStatusTv.setText(activity.getString(R.string.ipcall_incoming_video_call));
        ViewStub answer = (ViewStub) activity.findViewById(R.id.ip_call_answer_call_stub);

        if (answer == null) {
            if (answerView == null) return;
            if (answerView.getVisibility() == View.GONE) {
                answerView.animate().alpha(1f).setDuration(600L).setListener(new ShowLocalPreviewListener(this));
            }
            answerView.resetToIdle();
        } else {
            answerView = (AnswerIncomingCallView) answer.inflate();
        }

        answerView.showVideoIcon();
        answerView.setActionListener(this);

        setOverlayVisible(true);

        // Picasso loads the number's favourite-size avatar into contactPhoto asynchronously.
        RcsApplication.getRcsComponent().getPicasso()
                .load(ContactPictureHandler.buildNumberUri(from.getNumber(), BaseAvatarDrawable.AvatarSize.FAVOURITE))
                .into(contactPhoto);
    }

    /**
     * Paused takes precedence over establishing. For example, "00:05" while establishing is
     * formatted into video_call_establishing, and after showConnected it is shown as it is.
     */
    public final void setStatusText(String text) {
        if (paused) {
            text = activity.getString(R.string.video_call_video_paused, text);
            ipCallStatusTv.setText(text);
        } else if (!establishing) {
            ipCallStatusTv.setText(text);
        } else {
            ipCallStatusTv.setText(activity.getString(R.string.video_call_establishing, text));
        }
    }


    public final OutgoingVideoPreview getOutgoingVideoPreview() {
        return outgoingVideoPreview;
    }

    /**
     * Entering full screen does nothing when already in STATE_OVERLAY. Otherwise it hides the
     * overlay, sets the elevations raised by onOutPreviewClick back to 0, expands the incoming
     * preview and moves the outgoing one to the bottom right. Leaving it sets STATE_IN_CALL and
     * then calls onCallScreenClick, which moves on to STATE_INCOMING with the incoming preview
     * centred and the outgoing one in the corner.
     */
    final void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            if (state != CallState.STATE_OVERLAY) {
                setState(CallState.STATE_OVERLAY);
                setOverlayVisible(false);
                ViewCompat.setElevation(ipCallOverlay, 0);
                ViewCompat.setElevation(outgoingVideoPreview, 0);
                ViewCompat.setElevation(ipCallFabsLayout, 0);

                incomingVideoPreview.expand();
                outgoingVideoPreview.collapseToBottomRight();

                Toast.makeText(activity, "Click to open menu", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (state == CallState.STATE_OVERLAY) {
                setState(CallState.STATE_IN_CALL);
                onCallScreenClick();
            }
        }
    }

    /**
     * Cancels a running capture timer so its task stops posting to the activity, then unregisters
     * and unbinds. Once activity is null and the views are unbound, methods that touch them fail.
     */
    public final void release() {
        if (captureTimer != null) {
            captureTimer.cancel();
            captureTimer = null;
        }
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        activity = null;
    }

    public final boolean isCameraOn() {
        return cameraOn;
    }

    /**
     * Padding and margins are added to rather than set, so a second call doubles the offsets.
     * Example: a 48 px navigation bar turns a 16 px bottom margin into 64.
     */
    public final void applyWindowInsets() {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        int statusBarHeight = IntentLauncher.getStatusBarHeight(activity);
        ipCallInfoTextsLayout.setPadding(ipCallInfoTextsLayout.getPaddingLeft(), ipCallInfoTextsLayout.getPaddingTop() + statusBarHeight, ipCallInfoTextsLayout.getPaddingRight(), ipCallInfoTextsLayout.getPaddingBottom());
        statusBarBackground.getLayoutParams().height = statusBarHeight;
        statusBarBackground.setVisibility(View.VISIBLE);

        int bottomOffset = IntentLauncher.getNavigationBarHeight(activity.getApplicationContext());
        // Only views with MarginLayoutParams get the extra margin; the others keep their layout.
        if (bottomOffset > 0) {
            for (View v : navigationBarDependents) {
                if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin += bottomOffset;
                }
            }
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so the view's own long-click detection still
     * receives it. Lifting the finger during a capture ends it as not cancelled.
     */
    @OnTouch(R.id.ip_call_camera_capture) final boolean onCaptureTouched(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && captureHeld) {
            endCapture(false);
        }
        return false;
    }

    /**
     * The first long press starts a capture: it hides the overlay and info texts, starts a timer
     * ticking every 100 ms with no delay, and tells the listener. A long press while a capture is
     * held ends it as cancelled. Both branches consume the event.
     */
    @OnLongClick(R.id.ip_call_camera_capture) final boolean onCaptureClicked() {
        if (captureHeld) {
            endCapture(true);
            return true;
        } else {
            captureHeld = true;
            setOverlayVisible(false);
            ViewUtils.setVisibilityIfChanged(ipCallInfoTextsLayout, View.GONE);
            captureTimer = new Timer();
            captureTimer.scheduleAtFixedRate(new ElapsedTimeTask(), 0, 100);
            listener.onCaptureStarted();
            return true;
        }
    }

    /**
     * Clears the hold flag, timer and progress before the listener is told.
     */
    private void endCapture(boolean cancel) {
        captureHeld = false;
        if (captureTimer != null) {
            captureTimer.cancel();
            captureTimer = null;
        }
        ipCallCaptureButton.setProgress(0);
        // Passes the cancel flag straight through.
        listener.onCaptureEnded(cancel);
    }

    /**
     * Stops playback first; the listener receives a uri only if showRecording stored one.
     */
    @OnClick(R.id.ip_call_send_button) final void onSendClicked() {
        stopRecording();
        if (recordingUri != null) {
            listener.onRecordingStored(recordingUri);
        }
    }

    /**
     * Toggles playback: a playing recording is released and its view hidden. Otherwise it enters
     * STATE_RECORDING, which hides the post-call controls when coming from STATE_POST_CALL, and
     * plays the file into the view's texture. Nothing happens when StringUtils2.isBlank reports
     * the path blank or no player exists.
     */
    public final void playRecording() {
        if (!StringUtils2.isBlank((CharSequence) recordingUri.getPath()) && recordingPlayer != null) {
            if (recordingPlayer.isPlaying()) {
                recordingPlayer.release();
                recordingVideoView.setVisibility(View.GONE);
            } else {
                setState(CallState.STATE_RECORDING);
                recordingVideoView.setVisibility(View.VISIBLE);
                TransformableVideoPreview.PreviewParams params = new TransformableVideoPreview.PreviewParams()
                        .setRotation(0)
                        .setVideoSize(recordingSize.getHeight(), recordingSize.getWidth())
                        .setMirror(false)
                        .setScaleType(1);
                recordingVideoView.applyParams(params);
                recordingPlayer.playWhenReady(recordingUri.getPath(), recordingVideoView.getTextureView());
            }
        }
    }

    /**
     * Does nothing unless a player exists and is playing.
     */
    public final void stopRecording() {
        if (recordingPlayer != null && recordingPlayer.isPlaying()) {
            recordingPlayer.release();
            recordingVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Goes from reviewing a recording back to the capture-ready post-call screen, with the capture
     * progress at 0 and the outgoing preview not mirrored.
     */
    @OnClick(R.id.ip_call_restart_button) final void onRestartClicked() {
        stopRecording();
        setState(CallState.STATE_POST_CALL);
        setOverlayVisible(true);

        ViewUtils.setVisibilityIfChanged(ipCallPostCallButtonsLayout, View.GONE);
        ViewUtils.setVisibilityIfChanged(ipCallInfoTextsLayout, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(ipCallCaptureButton, View.VISIBLE);

        ipCallCaptureButton.setProgress(0);

        outgoingVideoPreview.setMirror(false);
        listener.onRestartRequested();
    }

    /**
     * Passes stopCall(true), unlike the stopCall(false) in showCallState.
     */
    @OnClick(R.id.ip_call_cancel_button) public final void onCallCancelButtonClick() {
        stopRecording();
        listener.stopCall(true);
    }

    @OnClick(R.id.ip_call_hangup_btn) public final void onCallHangupButtonClick() {
        listener.onHangupRequested();
    }

    @OnClick(R.id.ip_call_camera_btn) final void onCameraOptionClick() {
        cameraOn = !cameraOn;
        listener.onCameraToggled();
    }

    /**
     * The listener owns the mute state and returns the new value, which picks the icon and a
     * padding of 16 dp when muted or 18 dp when not.
     */
    @OnClick(R.id.ip_call_microphone_btn) final void onMicrophoneOptionClick() {
        boolean muted = listener.toggleMute();
        int padding = ViewUtils.dpToPx(activity, muted ? 16f : 18f);
        microphoneBtn.setPadding(padding, padding, padding, padding);
        microphoneBtn.setImageResource(muted ? R.drawable.ic_mic : R.drawable.ic_cb_mic);
    }

    /**
     * In STATE_INCOMING a tap expands the outgoing preview into STATE_OUTGOING_PREVIEW over the
     * raised overlay, and a second tap collapses it back. In STATE_IN_CALL or STATE_OVERLAY the
     * tap goes to onCallScreenClick, which changes nothing in STATE_OVERLAY.
     */
    @OnClick(R.id.ip_call_video_out_preview)
    final void onOutPreviewClick() {
        if (paused && state != CallState.STATE_OVERLAY) return;
        if (state == CallState.STATE_INCOMING) {
            outgoingVideoPreview.expand();
            setState(CallState.STATE_OUTGOING_PREVIEW);
            setOverlayVisible(true);
            ViewCompat.setElevation(ipCallOverlay, activity.getResources().getDimension(R.dimen.ip_call_overlay_elevation));
            ViewCompat.setElevation(outgoingVideoPreview, activity.getResources().getDimension(R.dimen.ip_call_fab_elevation));
            ViewCompat.setElevation(ipCallFabsLayout, activity.getResources().getDimension(R.dimen.ip_call_fab_elevation));
        } else if (state == CallState.STATE_OUTGOING_PREVIEW) {
            outgoingVideoPreview.collapseToCorner();
            setState(CallState.STATE_INCOMING);
            setOverlayVisible(false);
            ViewCompat.setElevation(ipCallOverlay, 0);
            ViewCompat.setElevation(outgoingVideoPreview, 0);
            ViewCompat.setElevation(ipCallFabsLayout, 0);
        } else if (state == CallState.STATE_IN_CALL || state == CallState.STATE_OVERLAY) {
            onCallScreenClick();
        }
    }


    /**
     * Swaps the two layouts. From STATE_IN_CALL it goes to STATE_INCOMING with the incoming video
     * centred and the outgoing preview in the corner. From STATE_INCOMING it goes to STATE_IN_CALL
     * with the incoming preview expanded and the outgoing one at the bottom right. Other states
     * are ignored.
     */
    @OnClick(R.id.ip_call_layout)
    final void onCallScreenClick() {
        if (paused && state != CallState.STATE_OVERLAY) return;
        if (state == CallState.STATE_IN_CALL) {
            setState(CallState.STATE_INCOMING);
            incomingVideoPreview.focusOnCenter();
            outgoingVideoPreview.collapseToCorner();
        } else if (state == CallState.STATE_INCOMING) {
            setState(CallState.STATE_IN_CALL);
            incomingVideoPreview.expand();
            outgoingVideoPreview.collapseToBottomRight();
        }
    }

    public final int getState() {
        return state;
    }

    /**
     * Receives every user action from the screen; toggleMute's return value is taken as the new
     * muted state.
     */
    public interface CallScreenListener {
        void onCaptureStarted();
        void onCallAnswered();
        void onCaptureEnded(boolean cancelled);
        void stopCall(boolean closeScreen);
        void onCallRejected();
        void onRecordingStored(@NonNull Uri uri);
        void onCameraToggled();
        void onRestartRequested();
        boolean toggleMute();
        void onHangupRequested();
    }

    /**
     * Runs on the Timer's own thread every 100 ms and measures milliseconds since the task was
     * created. Example: the third tick gives about 200. It posts a CaptureTimerTask with that
     * value to the UI thread, since views may only be changed there.
     */
    final class ElapsedTimeTask extends TimerTask {

        final IpCallViewController controller = IpCallViewController.this;

        private long startTime = System.currentTimeMillis();

        @Override
        public final void run() {
            final long current = System.currentTimeMillis() - startTime;
            activity.runOnUiThread(new CaptureTimerTask(this, current));
        }
    }
}
