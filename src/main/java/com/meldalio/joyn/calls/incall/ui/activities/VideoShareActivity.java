/*
 * Runs one video share beside a phone call, sending camera video, showing the remote party's
 * video, or both at once. Intents built by createIncomingIntent or start carry the phone number,
 * session id, accept state and incoming flag; onResume then accepts or declines the incoming
 * session through handleIncomingSession, or starts the outgoing one. Session events reach two
 * listener classes that book and release RTP ports, open the media streams and post UI tasks back
 * to the main thread. The static resumed and acceptState fields are shared by all instances and
 * read through isActive and getAcceptState.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavik.rcs.core.ims.protocol.rtp.RtpPortBooker;
import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.RtpStreamListener;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoPlayer;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.platform.media.MediaProvider;
import com.brasavik.rcs.platform.media.video.H264Codec;
import com.brasavik.rcs.platform.media.video.VideoProviderFactory;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ActivityLaunchParams;
import com.meldalio.joyn.calls.incall.ui.InCallActionsDelegate;
import com.meldalio.joyn.calls.incall.ui.InCallCallback;
import com.meldalio.joyn.calls.incall.ui.InCallVideoController;
import com.meldalio.joyn.calls.incall.ui.widget.IncomingVideoPreview;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.richcall.VideoOfferSettings;
import com.meldalio.rcslib.core.api.richcall.OutgoingVideoShareStream;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;
import com.meldalio.rcslib.core.api.richcall.VideoSessionListener;
import com.meldalio.rcslib.core.api.richcall.VideoShareSession;
import com.meldalio.rcslib.core.api.richcall.VideoShareSessionHandler;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.media.MediaUtils;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both incoming / outgoing video share.
 * Activity layout shows either incoming video or
 * transmitting video on black background
 * <p/>
 * For outgoing video the RTP port is booked when the session is started,
 * for incoming video when the session is accepted.
 */
public class VideoShareActivity extends CustomABActivity implements View.OnClickListener, RtpStreamListener,
        InCallCallback {
    /**
     * Set in onResume and cleared in onPause. It is static, so isActive() answers without an
     * instance.
     */
    private static boolean resumed;
    /**
     * Shared by all instances and read through getAcceptState. The code sets it to 1 on accept or
     * on session start, 0 on decline, and -1 on failure, on destroy, or when the intent has no
     * value; handleIncomingSession branches on it.
     */
    static int acceptState = -1;
    /**
     * Outgoing video stream, created once the outgoing session delivers its media info
     */
    OutgoingVideoShareStream outgoingVideoSession;
    /**
     * Incoming video stream, created once the incoming session delivers its media info
     */
    VideoShareSessionHandler incomingVideoSession;
    /**
     * Created in onCreate from both preview views and the codec from MediaProvider; it starts and
     * stops encoding, gives the encoder to the outgoing stream and the player to the incoming one,
     * and is destroyed in onDestroy.
     */
    InCallVideoController videoCallController;
    /**
     * View to preview video from camera
     */
    OutgoingVideoPreview outgoingPreview;
    /**
     * View to show incoming video player
     */
    IncomingVideoPreview incomingPreview;
    /**
     * Audio device manager
     */
    AudioManager audioManager;
    /**
     * Controls speaker / mute state of the call
     */
    InCallActionsDelegate inCallActions;
    /**
     * Contacts manager
     */
    ContactsApi2 contactResolver;
    /**
     * RCS Richcall api
     */
    RichCallSessions videoSessionManager;
    /**
     * Loading indicator shown until the incoming video starts
     */
    View loadingIcon;
    /**
     * Display name of caller / callee
     */
    TextView displayName;
    /**
     * Incall timer
     */
    Chronometer elapsedTimer;
    /**
     * Hangup button
     */
    ImageView hangupButton;
    /**
     * Speaker selector icon on controls panel
     */
    ImageView speakerButton;
    /**
     * Mute speaker icon on controls panel
     */
    ImageView muteButton;
    /**
     * Switch camera front / back icon on controls panel
     */
    ImageView switchCameraButton;
    /**
     * Switch toggle on / off camera for outgoing video
     */
    ImageView toggleCameraButton;
    /**
     * Timer executed for automatic buttons hiding
     */
    private Timer hideTimer;
    /**
     * Task executed for automatic buttons hiding
     */
    TimerTask hideTask;
    /**
     * Variable that holds task for updating buttons
     */
    AsyncTask buttonTask;
    /**
     * Orientation listener
     */
    private OrientationEventListener orientationListener;
    /**
     * Orientation value
     */
    int orientationState;
    /**
     * Phone number of contact. Same for incoming / outgoing one
     */
    PhoneNumber phoneNumber;
    /**
     * Whether the activity was started for incoming video
     */
    private boolean incomingVideo;
    /**
     * Time of the last reported high delay
     */
    private long lastHighDelayTime;
    /**
     * Reserves the local RTP/RTCP ports in startOutgoingSession; the same port numbers go into the
     * offer and are used to open the outgoing stream in onSessionInitiated.
     */
    private RtpPortBooker outgoingPortBooker;
    /**
     * Reserved just before an incoming session is accepted, because
     * IncomingSessionListener.onSessionInitiated opens the incoming stream on these ports.
     */
    RtpPortBooker incomingPortBooker;
    /**
     * Pending orientation
     */
    int pendingState = -1;
    /**
     * Whether buttons has been initialized
     */
    boolean controlsInitialized = false;
    /**
     * Session id of the incoming share; onResume replaces null with an empty string and compares
     * it with the previous value, so the same session is not accepted or declined twice.
     */
    private String sessionId = null;
    /**
     * Makes onResume start the outgoing session only on the first resume of this instance, not
     * every time the activity returns to the foreground.
     */
    private boolean firstResumeDone = false;
    /**
     * A non-null session marks that direction as live; listeners and ButtonActionTask check the
     * other direction's field to decide whether ending one side should also finish the activity.
     */
    VideoShareSession incomingShareSession = null;
    VideoShareSession outgoingShareSession = null;
    /**
     * Registered twice in onCreate, once for system phone-state broadcasts and once with
     * LocalBroadcastManager for the on-hold action, so onDestroy unregisters it from both.
     */
    private final BroadcastReceiver phoneStateReceiver = new VideoSharePhoneStateReceiver(this);
    /**
     * Both listeners are created once per activity and hold it only weakly, so a session that
     * outlives the activity does not keep it in memory.
     */
    private final VideoSessionListener outgoingSessionListener = new OutgoingSessionListener(this);
    private final VideoSessionListener incomingSessionListener = new IncomingSessionListener(this);

    /**
     * Called when the session's video orientation id is zero or negative; it only logs and posts
     * VideoShareLandscapeTask to the UI thread, so it is safe to call from session callback
     * threads.
     */
    static void handleLegacyStream(VideoShareActivity activity) {
        Timber.w("Handle with legacy stream!");
        activity.runOnUiThread(new VideoShareLandscapeTask(activity));
    }

    /**
     * Hides the loading icon and shows the incoming video. On the first call it also sets up the
     * controls: with no headset and the speaker not on before, a ButtonActionTask toggles the
     * speaker; otherwise the speaker button mirrors the earlier state. Mute and camera buttons are
     * enabled, and switch camera is enabled only while an outgoing session exists.
     */
    static void showIncomingVideo(VideoShareActivity activity) {
        ViewUtils.setVisibilityIfChanged(activity.loadingIcon, View.GONE);
        boolean selected = false;
        ViewUtils.setVisibilityIfChanged(activity.incomingPreview, View.VISIBLE);
        ImageView button;
        if (!activity.controlsInitialized) {
            activity.controlsInitialized = true;
            if (!MediaUtils.isHeadsetConnected(activity.audioManager) && !activity.inCallActions.wasSpeakerOn()) {
                activity.buttonTask = new ButtonActionTask(activity).execute(new ImageView[]{activity.speakerButton});
            } else {
                activity.speakerButton.setSelected(activity.inCallActions.wasSpeakerOn());
            }
            activity.muteButton.setEnabled(true);
            activity.muteButton.setSelected(activity.inCallActions.isMuted());
            activity.toggleCameraButton.setEnabled(true);
            activity.toggleCameraButton.setSelected(activity.outgoingShareSession != null);
            activity.switchCameraButton.setEnabled(activity.outgoingShareSession != null);
            button = activity.switchCameraButton;
        } else {
            button = activity.toggleCameraButton;
            if (activity.outgoingShareSession != null) {
                selected = true;
            }
        }
        // On the first pass this clears the switch-camera selection; on later passes it marks
        // toggle camera as selected only while an outgoing session exists.
        button.setSelected(selected);
    }

    /**
     * Same 85 dp controls height that hideControls and showControls use to compute the button
     * slide distance.
     */
    static int getControlsHeight(VideoShareActivity activity) {
        return ViewUtils.dpToPx(activity, 85.0F);
    }

    /**
     * Builds the intent for accepting an incoming share, with accept state 1. NEW_TASK allows
     * starting from a non-activity context, and SINGLE_TOP with CLEAR_TOP sends the intent to
     * onNewIntent of an instance already on top.
     */
    public static Intent createIncomingIntent(Context context, PhoneNumber number, String sessionId) {
        Intent intent = new Intent(context, VideoShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("phoneNumber", number.getNumber());
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("acceptState", 1);
        intent.putExtra("incomingVideo", true);
        return intent;
    }

    /**
     * Same as the other overload but takes a raw number string and lets the caller pick the accept
     * state, for example 0 so that handleIncomingSession declines the session.
     */
    public static Intent createIncomingIntent(Context context, String phoneNumber, String sessionId, int state) {
        Intent intent = new Intent(context, VideoShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("acceptState", state);
        intent.putExtra("incomingVideo", true);
        return intent;
    }

    /**
     * Outgoing start: with no sessionId, acceptState or incomingVideo extras, onCreate reads -1
     * and false, so onResume calls startOutgoingSession.
     */
    public static void start(Context context, String phoneNumber) {
        Intent intent = new Intent(context, VideoShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("phoneNumber", phoneNumber);
        context.startActivity(intent);
    }

    /**
     * The flag tells VideoShareUpdateStateTask which direction ended; posting it lets listener
     * threads call this.
     */
    static void showSessionEnded(VideoShareActivity activity, boolean outgoing) {
        activity.runOnUiThread(new VideoShareUpdateStateTask(activity, outgoing));
    }

    public static boolean isActive() {
        return resumed;
    }

    public static int getAcceptState() {
        return acceptState;
    }

    /**
     * Same 10 dp margin that is added into the slide distance in hideControls and showControls.
     */
    static int getControlsMargin(VideoShareActivity activity) {
        return ViewUtils.dpToPx(activity, 10.0F);
    }

    /**
     * States passed here are 0 after a decline, -1 after a failure and 2 after a timeout; the task
     * runs on the UI thread, so any thread can call this.
     */
    private void showSessionState(int state) {
        runOnUiThread(new VideoShareShowErrorTask(this, state));
    }

    /**
     * Restarts the timer that hides the controls after 8 seconds
     */
    private void restartHideTimer() {
        // Cancelling the old timer keeps only one hide pending; purge removes its cancelled task.
        // A new Timer is needed because a cancelled Timer cannot schedule again.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer.purge();
        }
        hideTimer = new Timer();
        hideTask = new VideoShareActivity.HideControlsTask(this);
        // Controls hide 8000 ms after the last click, menu key or resume.
        hideTimer.schedule(hideTask, 8000L);
    }

    /**
     * Slides the four buttons down and the name and timer up. The button offset is margin + button
     * size + half the space left in the controls bar; in dp that is 10 + 34 + (85 - 34) / 2 =
     * 69.5, worked on pixel values and truncated to int. Only the last animation gets
     * VideoShareHideButtonsListener.
     */
    final void hideControls() {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        int controlsHeight = ViewUtils.dpToPx(this, 85.0F);
        int buttonSize = ViewUtils.dpToPx(this, 34.0F);
        int offset = (int) (ViewUtils.dpToPx(this, 10.0F) + buttonSize + (controlsHeight - buttonSize) / 2.0);
        ViewPropertyAnimator animator = speakerButton.animate();
        float translation = offset;
        animator.translationY(translation).setDuration(300L).setInterpolator(interpolator).start();
        muteButton.animate().translationY(translation).setDuration(300L).setInterpolator(interpolator).start();
        switchCameraButton.animate().translationY(translation).setDuration(300L).setInterpolator(interpolator).start();
        toggleCameraButton.animate().translationY(translation).setDuration(300L).setInterpolator(interpolator).start();
        displayName.animate().translationY(-displayName.getHeight()).setDuration(300L).setInterpolator(interpolator).start();
        elapsedTimer.animate().translationY(-displayName.getHeight() - elapsedTimer.getHeight()).setDuration(300L)
                .setInterpolator(interpolator).setListener(new VideoShareHideButtonsListener(this)).start();
    }

    /**
     * Places every view at its hidden position first, so the slide always starts from fully hidden
     * even if a hide animation was still running, then animates all of them back to 0.
     */
    final void showControls() {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        int controlsHeight = ViewUtils.dpToPx(this, 85.0F);
        int buttonSize = ViewUtils.dpToPx(this, 34.0F);
        int offset = (int) (ViewUtils.dpToPx(this, 10.0F) + buttonSize + (controlsHeight - buttonSize) / 2.0);
        displayName.setTranslationY(-displayName.getHeight());
        elapsedTimer.setTranslationY(-displayName.getHeight() - elapsedTimer.getHeight());
        float translation = offset;
        speakerButton.setTranslationY(translation);
        muteButton.setTranslationY(translation);
        switchCameraButton.setTranslationY(translation);
        toggleCameraButton.setTranslationY(translation);
        speakerButton.animate().translationY(0.0F).setDuration(300L).setInterpolator(interpolator).start();
        muteButton.animate().translationY(0.0F).setDuration(300L).setInterpolator(interpolator).start();
        switchCameraButton.animate().translationY(0.0F).setDuration(300L).setInterpolator(interpolator).start();
        toggleCameraButton.animate().translationY(0.0F).setDuration(300L).setInterpolator(interpolator).start();
        displayName.animate().translationY(0.0F).setDuration(300L).setInterpolator(interpolator).start();
        elapsedTimer.animate().translationY(0.0F).setDuration(300L).setInterpolator(interpolator)
                .setListener(new VideoShareShowButtonsListener(this)).start();
    }

    /**
     * Records the decline in the shared accept state before showing it.
     */
    private void onSessionDeclined() {
        acceptState = 0;
        showSessionState(0);
    }

    /**
     * Records the failure in the shared accept state (-1) and shows the failure state.
     */
    private void onSessionFailed() {
        acceptState = -1;
        showSessionState(-1);
    }

    /**
     * Starts encoding first, then books local ports, offers them and subscribes to session events;
     * any exception is logged and shown as a failure. It runs both on the UI thread from onResume
     * and on the background thread of ButtonActionTask, so view changes go through runOnUiThread.
     */
    private void startOutgoingSession() {
        Timber.d("Start outgoing session to %1$s", phoneNumber);
        videoCallController.startEncoding();
        try {
            outgoingPortBooker = new RtpPortBooker();
            outgoingPortBooker.reservePort();
            VideoOfferSettings ports = new VideoOfferSettings(outgoingPortBooker.getRtpPort(), outgoingPortBooker.getRtcpPort());
            // Further progress, such as initiation, start, abort and errors, arrives through
            // outgoingSessionListener.
            outgoingShareSession = RichCallSessions.startVideoSharing(phoneNumber, ports);
            outgoingShareSession.addListener(outgoingSessionListener);
            runOnUiThread(new VideoShareToggleViewTask(this));
            Timber.d("New session is {%s}", outgoingShareSession);
        } catch (Exception e) {
            Timber.e(e, "Error starting outgoing video share with %1$s", phoneNumber);
            onSessionFailed();
        }
    }

    /**
     * Case 0 declines and case 1 accepts the session named by sessionId; a session that can no
     * longer be found is treated as declined. Any other state is only logged. The decline and
     * accept calls run on the shared scheduled executor, not on the calling thread.
     */
    private void handleIncomingSession() {
        try {
            switch (acceptState) {
                case 0:
                    try {
                        incomingShareSession = RichCallSessions.getVideoSession(sessionId);
                        if (incomingShareSession == null) {
                            onSessionDeclined();
                            return;
                        }
                        Timber.d("Decline incoming video share session %1$s", incomingShareSession);
                        // The decline runs in the background while the activity stops any outgoing
                        // share and closes right away.
                        RcsApplication.getRcsComponent().getScheduledExecutor().execute(new VideoShareDeclineTask(this));
                        stopOutgoingSession();
                        finish();
                        return;
                    } catch (Exception e) {
                        Timber.e(e, "Error declining incoming video share from %1$s", phoneNumber);
                        return;
                    }
                case 1:
                    try {
                        incomingShareSession = RichCallSessions.getVideoSession(sessionId);
                        if (incomingShareSession == null) {
                            onSessionDeclined();
                            return;
                        }
                        incomingShareSession.addListener(incomingSessionListener);
                        Timber.d("Accept incoming video share session {%s}", incomingShareSession);
                        // Hides the error panel so an earlier failure message does not stay over
                        // the new incoming video.
                        findViewById(R.id.video_share_error_layout).setVisibility(View.INVISIBLE);
                        incomingPortBooker = new RtpPortBooker();
                        // The RTP port is booked before accepting. The booker is released in
                        // onSessionInitiated or in onDestroy.
                        incomingPortBooker.reservePort();
                        // Accepting runs on the executor; the ports above must already be booked,
                        // because the listener opens the stream on them once the session is
                        // initiated.
                        RcsApplication.getRcsComponent().getScheduledExecutor().execute(new VideoShareAcceptTask(this));
                        return;
                    } catch (Exception e) {
                        Timber.e(e, "Error accepting incoming video share from %1$s", phoneNumber);
                        return;
                    }
                default:
                    Timber.w("Handle incoming session, accept state not supported: state: %1$s",
                            Integer.valueOf(acceptState));
                    break;
            }
        } catch (Exception e) {
            Timber.e(e, "Error accepting incoming video share from %1$s", phoneNumber);
        }
    }

    /**
     * Stopping runs on the shared scheduled executor, so it can be called from the UI thread or
     * from listener callbacks.
     */
    final void stopOutgoingSession() {
        RcsApplication.getRcsComponent().getScheduledExecutor().execute(new VideoShareStopOutgoingTask(this));
    }

    private void stopIncomingSession() {
        RcsApplication.getRcsComponent().getScheduledExecutor().execute(new VideoShareStopIncomingTask(this));
    }

    /**
     * Lets the stop and decline tasks clear the field; it always returns null.
     */
    static VideoShareSession clearIncomingSession(VideoShareActivity activity) {
        activity.incomingShareSession = null;
        return null;
    }

    /**
     * Outgoing counterpart of clearIncomingSession; always returns null.
     */
    static VideoShareSession clearOutgoingSession(VideoShareActivity activity) {
        activity.outgoingShareSession = null;
        return null;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.video_share;
    }

    /**
     * Every click restarts the auto-hide timer. Control buttons flip their selection at once and
     * start a ButtonActionTask, but only when no earlier task is still running; clicks during a
     * running task change nothing. Name and timer clicks are only logged, and taps on the video or
     * background toggle the controls.
     */
    @Override
    public void onClick(View view) {
        restartHideTimer();
        if (view != outgoingPreview && view.getId() != R.id.video_share) {
            if (view != displayName && view != elapsedTimer) {
                if (buttonTask == null || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
                    view.setSelected(!view.isSelected());
                    buttonTask = new ButtonActionTask(this).execute(new ImageView[]{(ImageView) view});
                }
                return;
            }
            Timber.d("Clicked display name / elapsed time.", new Object[0]);
            return;
        }
        // tapping the video toggles the controls
        if (displayName.getTranslationY() < 0.0F) {
            showControls();
            return;
        }
        // A manual hide cancels the pending auto-hide; hideTimer is non-null because
        // restartHideTimer ran at the top of this method.
        hideTimer.cancel();
        hideControls();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // contactResolver, read below, is not assigned anywhere else in this class, so this call
        // has to come before it is used.
        RcsApplication.getRcsComponent().inject(this);
        hideActionBar();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        inCallActions = new InCallActionsDelegate(this);
        // Saves the speaker and mute state before anything changes them, so onDestroy can restore
        // them.
        inCallActions.saveAudioState();
        // An intent from start has no accept state, so it reads as -1.
        acceptState = getIntent().getIntExtra("acceptState", -1);
        incomingVideo = getIntent().getBooleanExtra("incomingVideo", false);
        phoneNumber = PhoneNumber.parse(getIntent().getStringExtra("phoneNumber"));
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, filter);
        IntentFilter onHoldFilter = new IntentFilter("PHONE_STATE_ON_HOLD");
        LocalBroadcastManager.getInstance(this).registerReceiver(phoneStateReceiver, onHoldFilter);
        displayName = (TextView) findViewById(R.id.video_share_display_name);
        displayName.setText(contactResolver.getDisplayName(phoneNumber));
        displayName.setOnClickListener(this);
        elapsedTimer = (Chronometer) findViewById(R.id.video_share_elapsed_time);
        elapsedTimer.setOnClickListener(this);
        CallStateController callStateController = RcsApplication.getRcsComponent().getGsmCallApi();
        // Uses the call's start time as base, so the timer shows the length of the whole call, not
        // just the share.
        elapsedTimer.setBase(callStateController.getCallStartTime());
        elapsedTimer.start();
        speakerButton = (ImageView) findViewById(R.id.video_share_speaker_btn);
        muteButton = (ImageView) findViewById(R.id.video_share_mute_btn);
        hangupButton = (ImageView) findViewById(R.id.video_share_hangup_btn);
        switchCameraButton = (ImageView) findViewById(R.id.video_share_switch_camera_btn);
        toggleCameraButton = (ImageView) findViewById(R.id.video_share_toggle_camera_btn);
        // without a call the hangup button is replaced by a close button
        if (!CallHelper.isCallInProgress(this)) {
            ImageView closeButton = (ImageView) findViewById(R.id.video_share_close_btn);
            closeButton.setVisibility(View.VISIBLE);
            hangupButton.setVisibility(View.GONE);
            // From here on hangupButton may be the close button; ButtonActionTask tells them apart
            // by view id.
            hangupButton = closeButton;
        }
        speakerButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        toggleCameraButton.setOnClickListener(this);
        loadingIcon = findViewById(R.id.video_share_loading_icon);
        outgoingPreview = (OutgoingVideoPreview) findViewById(R.id.video_share_out_video);
        incomingPreview = (IncomingVideoPreview) findViewById(R.id.video_share_in_video);
        videoCallController = new InCallVideoController(this, outgoingPreview, incomingPreview,
                MediaProvider.create().provideVideoCodec());
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.video_share);
        // An alpha animation from 1 to 1 changes nothing visible; it is used only to get the
        // listener's callbacks when the layout animation runs.
        Animation animation = new AlphaAnimation(1.0F, 1.0F);
        animation.setAnimationListener(new VideoShareAnimationListener(this));
        layout.setLayoutAnimation(new LayoutAnimationController(animation));
        findViewById(R.id.video_share).setOnClickListener(this);
        // Enabled only between onResume and onPause.
        orientationListener = new VideoShareOrientationListener(this, this);
    }

    @Override
    protected void onDestroy() {
        // Both bookers are released here as well as in onSessionInitiated, to cover sessions that
        // never got that far.
        if (outgoingPortBooker != null) {
            outgoingPortBooker.releasePort();
        }
        if (incomingPortBooker != null) {
            incomingPortBooker.releasePort();
        }
        // restore the audio state from before the video share
        inCallActions.setSpeakerOn(inCallActions.wasSpeakerOn());
        inCallActions.setMuted(inCallActions.wasMuted());
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is only logged here.
            unregisterReceiver(phoneStateReceiver);
        } catch (IllegalArgumentException e) {
            Timber.w("Receiver not registered");
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(phoneStateReceiver);
        // Both stops run on the executor, so they may finish after this activity is gone.
        stopIncomingSession();
        stopOutgoingSession();
        if (videoCallController != null) {
            videoCallController.destroy();
        }
        // Resets the shared accept state so getAcceptState reports -1 once no share screen exists.
        acceptState = -1;
        Timber.d("Video share stopped: {user=\"%1$s\"}", phoneNumber);
        if (elapsedTimer != null) {
            elapsedTimer.stop();
        }
        // Posts an ActivityLaunchParams flagged true, the counterpart of the event posted in
        // onResume.
        EventBus.getDefault().post(new ActivityLaunchParams(this, true));
        // Released last, after the saved audio state has been restored above.
        inCallActions.release();
        super.onDestroy();
    }

    @Override
    public void onError() {
        stopIncomingSession();
        stopOutgoingSession();
        showSessionState(-1);
    }

    /**
     * Worked case: lastHighDelayTime starts at 0, so the first report always passes; a second
     * report 4 s later is ignored, and one 12 s after the first shows the toast again.
     */
    @Override
    public void onHighDelay() {
        // reacts at most once every 10 seconds
        if (System.currentTimeMillis() - lastHighDelayTime > 10000L) {
            lastHighDelayTime = System.currentTimeMillis();
            runOnUiThread(new VideoShareDelayToastTask(this));
            // Turns off the high profile in VideoProviderFactory after a delay report.
            VideoProviderFactory.setIsHighProfileSupported(false);
        }
    }

    /**
     * The menu key shows the controls if they are hidden and restarts the auto-hide timer; the key
     * is still passed to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // menu key
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Timber.w("Menu Key pressed");
            restartHideTimer();
            if (displayName.getTranslationY() < 0.0F) {
                showControls();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reached when an incoming-share intent arrives while this instance is on top, because of the
     * SINGLE_TOP and CLEAR_TOP flags; the session named by the new id is then accepted or declined
     * at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        phoneNumber = PhoneNumber.parse(getIntent().getStringExtra("phoneNumber"));
        sessionId = intent.getStringExtra("sessionId");
        if (getIntent().hasExtra("acceptState")) {
            acceptState = getIntent().getIntExtra("acceptState", -1);
        }
        Timber.d("onNewIntent %1$s %2$s %3$s", phoneNumber, sessionId, Integer.valueOf(acceptState));
        handleIncomingSession();
    }

    @Override
    protected void onPause() {
        // Clears the static flag so isActive reports false while the screen is not in front.
        resumed = false;
        orientationListener.disable();
        super.onPause();
    }

    /**
     * Request code 1 is the camera request from onResume; once every permission is granted, the
     * incoming session is handled again or the outgoing one is started.
     */
    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1 && PermissionUtils.allGranted(permissions, grantResults)) {
            if (incomingVideo) {
                handleIncomingSession();
                return;
            }
            startOutgoingSession();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts an ActivityLaunchParams built with a byte 0 argument, the counterpart of the event
        // posted in onDestroy.
        EventBus.getDefault().post(new ActivityLaunchParams(this, (byte) 0));
        resumed = true;
        String previousSessionId = sessionId;
        sessionId = getIntent().getStringExtra("sessionId");
        if (sessionId == null) {
            sessionId = "";
        }
        incomingVideo = getIntent().getBooleanExtra("incomingVideo", false);
        // an incoming session is handled again only if the session id changed
        if (incomingVideo && !sessionId.equals(previousSessionId)) {
            handleIncomingSession();
        }
        if (!incomingVideo && !firstResumeDone) {
            startOutgoingSession();
        }
        firstResumeDone = true;
        // Showing the screen starts the 8-second auto-hide countdown.
        restartHideTimer();
        orientationListener.enable();
        // Runs on every resume; a rationale or result comes back through
        // showRequestPermissionsRationale or onRequestPermissionResult with code 1.
        checkAndRequestPermissions(1, Manifest.permission.CAMERA);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops camera encoding when the screen is no longer visible; the sessions stay open.
     */
    @Override
    protected void onStop() {
        super.onStop();
        videoCallController.stopEncoding();
    }

    /**
     * Same cleanup as onError, but shows state 2 instead of the failure state.
     */
    @Override
    public void onTimeout() {
        Timber.e("Connection timeout detected aborting sessions.");
        stopIncomingSession();
        stopOutgoingSession();
        showSessionState(2);
    }

    @Override
    public void showRequestPermissionsRationale(int requestCode, String... permissions) {
        // The dialog listener receives the requested permissions, so it can ask for them again.
        if (requestCode == 1) {
            new ConfirmDialog.Builder(this).setTitle(R.string.permissions_videoshare_title)
                    .setSubtitle(R.string.permissions_videoshare_text)
                    .setButtonOneText(R.string.permissions_videoshare_btn_positive)
                    .setButtonTwoText(R.string.permissions_videoshare_btn_negative)
                    .setListener(new VideoSharePermissionDialogListener(this, permissions)).create().show();
        }
    }

    /**
     * Hides the controls on the UI thread
     */
    static final class HideControlsTask extends TimerTask {
        /**
         * Held weakly so the timer thread does not keep a closed activity alive; run exits quietly
         * once it is gone.
         */
        private final WeakReference<VideoShareActivity> activityReference;

        HideControlsTask(VideoShareActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public final void run() {
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                // TimerTask.run executes on the timer's own thread, so the view work is posted to
                // the UI thread.
                activity.runOnUiThread(new VideoShareStopSessionTask(this, activity));
            }
        }
    }

    /**
     * Handles the outgoing session's events. Every callback first checks that the activity still
     * exists and otherwise does nothing.
     */
    static final class OutgoingSessionListener implements VideoSessionListener {
        private final WeakReference<VideoShareActivity> activityReference;

        private OutgoingSessionListener(VideoShareActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public final void onSessionStarted() {
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                Timber.d("Outgoing event SessionStarted", new Object[0]);
                Timber.d("Video share started: {user=\"%1$s\"}", activity.phoneNumber);
                // The started session is recorded as accepted in the shared state before the UI
                // task runs.
                VideoShareActivity.acceptState = 1;
                activity.runOnUiThread(new VideoShareSessionTask(this, activity));
            }
        }

        @Override
        public final void onSessionAborted(int reason) {
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                Timber.d("Outgoing event SessionAborted. Reason: %s", Integer.valueOf(reason));
                // The screen closes only if no incoming video is still shown; the outgoing side is
                // stopped and reported as ended either way.
                if (activity.incomingShareSession == null) {
                    activity.finish();
                }
                activity.stopOutgoingSession();
                VideoShareActivity.showSessionEnded(activity, true);
            }
        }

        @Override
        public final void onSessionInitiated(SessionInfo info) {
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                // An orientation id of zero or less makes the activity switch to the landscape
                // handling of handleLegacyStream.
                if (info.getVideoOrientationId() <= 0) {
                    VideoShareActivity.handleLegacyStream(activity);
                }
                activity.outgoingPortBooker.releasePort();
                activity.videoCallController.setRotation(info.getVideoOrientationId());
                activity.runOnUiThread(new VideoShareCodecTask(this, activity, info));
                // The stream takes its frames from the controller's encoder and casts the
                // negotiated codec to H264Codec, then opens from the booked local ports to the
                // remote address and port in getRemote and the RTCP port in getRemoteRtcp.
                activity.outgoingVideoSession = new OutgoingVideoShareStream(activity.videoCallController.getEncoder(),
                        (H264Codec) info.getCodec(), activity);
                activity.outgoingVideoSession.setErrorListener(new VideoShareSessionListener(this, activity));
                activity.outgoingVideoSession.open(activity.outgoingPortBooker.getRtpPort(),
                        activity.outgoingPortBooker.getRtcpPort(), info.getRemote().getFirst(),
                        info.getRemote().getSecond().intValue(),
                        info.getRemoteRtcp().getSecond().intValue());
            }
        }

        @Override
        public final void onSessionTerminatedByRemote() {
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                Timber.d("Outgoing event SessionTerminatedByRemote", new Object[0]);
                // Same rule as onSessionAborted: the activity closes only if no incoming share
                // remains.
                if (activity.incomingShareSession == null) {
                    activity.finish();
                }
                activity.stopOutgoingSession();
                VideoShareActivity.showSessionEnded(activity, true);
            }
        }

        @Override
        public final void onSharingError(int error) {
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                activity.stopOutgoingSession();
                // A declined offer only sets state 0 and shows it; any other error also reports
                // the outgoing side as ended and stops encoding. In both cases the toggle-camera
                // selection is reset through a post on that button.
                if (error == ContentSharingError.SESSION_INITIATION_DECLINED) {
                    Timber.d("Outgoing event SESSION_INITIATION_DECLINED", new Object[0]);
                    activity.onSessionDeclined();
                } else {
                    Timber.d("Outgoing event sharing error", new Object[0]);
                    activity.onSessionFailed();
                    VideoShareActivity.showSessionEnded(activity, true);
                    activity.videoCallController.stopEncoding();
                }
                activity.toggleCameraButton.post(new VideoShareSelectedResetTask(this, activity));
            }
        }
    }

    /**
     * Handles the incoming session's events; like the outgoing listener, each callback does
     * nothing once the activity is gone.
     */
    static final class IncomingSessionListener implements VideoSessionListener {
        private final WeakReference<VideoShareActivity> activityReference;

        private IncomingSessionListener(VideoShareActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public final void onSessionStarted() {
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                Timber.d("Incoming event SessionStarted", new Object[0]);
                VideoShareActivity.acceptState = 1;
                // This relies on onSessionInitiated having created incomingVideoSession before the
                // session starts.
                activity.incomingVideoSession.startPlayback();
                activity.runOnUiThread(new VideoShareStartSessionTask(this, activity));
            }
        }

        @Override
        public final void onSessionAborted(int reason) {
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                Timber.d("Incoming event SessionAborted. Reason: %s", Integer.valueOf(reason));
                activity.stopIncomingSession();
                // The activity closes only when no outgoing share is running; otherwise it stays
                // to keep sending video.
                if (activity.outgoingShareSession == null) {
                    activity.finish();
                }
                VideoShareActivity.showSessionEnded(activity, false);
            }
        }

        @Override
        public final void onSessionInitiated(SessionInfo info) {
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                // Playback is started on the controller before the handler is built, because the
                // handler takes the controller's player; the stream opens on the ports booked in
                // handleIncomingSession.
                activity.incomingPortBooker.releasePort();
                if (info.getVideoOrientationId() <= 0) {
                    VideoShareActivity.handleLegacyStream(activity);
                }
                activity.videoCallController.startPlayback();
                VideoPlayer player = activity.videoCallController.getPlayer();
                // The orientation id goes to the handler along with the player and the codec cast
                // to H264Codec.
                activity.incomingVideoSession = new VideoShareSessionHandler(player, (H264Codec) info.getCodec(),
                        info.getVideoOrientationId(), activity);
                activity.incomingVideoSession.openIncomingSession(activity.incomingPortBooker.getRtpPort(),
                        activity.incomingPortBooker.getRtcpPort(), info.getRemote().getFirst(),
                        info.getRemote().getSecond().intValue(),
                        info.getRemoteRtcp().getSecond().intValue());
            }
        }

        @Override
        public final void onSessionTerminatedByRemote() {
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                Timber.d("Incoming event SessionTerminatedByRemote", new Object[0]);
                activity.stopIncomingSession();
                // Same rule as onSessionAborted: finish only when nothing is being sent.
                if (activity.outgoingShareSession == null) {
                    activity.finish();
                }
                VideoShareActivity.showSessionEnded(activity, false);
            }
        }

        @Override
        public final void onSharingError(int error) {
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                Timber.d("Incoming event sharing error", new Object[0]);
                // Declines map to state 0 and other errors to -1; either way the incoming side is
                // stopped, and the activity stays open.
                if (error == ContentSharingError.SESSION_INITIATION_DECLINED) {
                    Timber.d("Outgoing event SESSION_INITIATION_DECLINED", new Object[0]);
                    activity.onSessionDeclined();
                } else {
                    Timber.d("Outgoing event sharing error", new Object[0]);
                    activity.onSessionFailed();
                }
                activity.stopIncomingSession();
            }
        }
    }

    /**
     * Performs the actions of the control buttons off the UI thread and updates the button states
     */
    private static final class ButtonActionTask extends AsyncTask {
        /**
         * Held weakly so a running task does not keep a closed activity alive. The raw AsyncTask
         * relies on execute receiving an ImageView array and publishProgress a Pair array, as
         * every caller here does.
         */
        private final WeakReference<VideoShareActivity> activityReference;

        private ButtonActionTask(VideoShareActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            ImageView[] views = (ImageView[]) params;
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                for (ImageView view : views) {
                    if (activity.speakerButton == view) {
                        // Worked case: with the speaker off, the pair carries true, so the button
                        // is selected and gets the speaker-on icon while setSpeakerOn(true) is
                        // applied.
                        publishProgress(new Pair[]{new Pair<>(view, !activity.inCallActions.isSpeakerOn())});
                        activity.inCallActions.setSpeakerOn(!activity.inCallActions.isSpeakerOn());
                    } else if (activity.muteButton == view) {
                        publishProgress(new Pair[]{new Pair<>(view, !activity.inCallActions.isMuted())});
                        activity.inCallActions.setMuted(!activity.inCallActions.isMuted());
                    } else if (activity.hangupButton == view) {
                        // hangupButton may be the close button set in onCreate; its id tells apart
                        // ending the call from only closing the screen.
                        if (view.getId() == R.id.video_share_hangup_btn) {
                            CallHelper.endCall(activity);
                        } else if (view.getId() == R.id.video_share_close_btn) {
                            activity.finish();
                        }
                    } else if (activity.switchCameraButton == view) {
                        activity.videoCallController.pausePreview();
                        // Publishing false clears the switch-camera selection made in onClick once
                        // the preview has been paused.
                        publishProgress(new Pair[]{new Pair<>(view, false)});
                    } else if (activity.toggleCameraButton == view) {
                        publishProgress(new Pair[]{new Pair<>(view, activity.outgoingShareSession == null)});
                        // Stopping closes the screen if no incoming video is shown; starting goes
                        // through startOutgoingSession, which posts its own view changes to the UI
                        // thread.
                        if (activity.outgoingShareSession != null) {
                            if (activity.incomingShareSession == null) {
                                activity.finish();
                            }
                            activity.stopOutgoingSession();
                            VideoShareActivity.showSessionEnded(activity, true);
                        } else {
                            activity.startOutgoingSession();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            Pair[] pairs = (Pair[]) values;
            VideoShareActivity activity = activityReference.get();
            if (activity != null) {
                // Switch camera is enabled only while a share is being started or is running,
                // following the toggle-camera value.
                for (Pair pair : pairs) {
                    ((ImageView) pair.first).setSelected((Boolean) pair.second);
                    if (activity.speakerButton == pair.first) {
                        ((ImageView) pair.first)
                                .setImageResource(((Boolean) pair.second).booleanValue() ? R.drawable.ic_vs_speaker_on
                                : R.drawable.ic_vs_speaker_off);
                    } else if (activity.switchCameraButton == pair.first && (Boolean) pair.second) {
                        ((ImageView) pair.first).setSelected(false);
                    } else if (activity.toggleCameraButton == pair.first) {
                        if (!(Boolean) pair.second) {
                            ViewUtils.setVisibilityIfChanged(activity.outgoingPreview, View.GONE);
                        }
                        activity.switchCameraButton.setEnabled((Boolean) pair.second);
                    }
                }
            }
        }
    }
}
