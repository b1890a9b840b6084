/*
 * Runs the IP call screen for outgoing and incoming audio or video calls. handleIntent reads the
 * launching intent, checks settings, any circuit-switched call and permissions, and then starts,
 * shows or accepts a call through the injected call session. The session then calls back through
 * the listener methods to open the audio and video streams, report start, errors and termination,
 * and drive the camera capture and recording flow. The activity-level state, videoCallActive,
 * isVideoCall, remoteNumber and sessionId are shared by all of these paths. Blocking stop, cleanup
 * and reject work goes to the executor, and UI updates are posted to the main thread. Every exit
 * goes through endCall, which runs at most once because it sets TERMINATED before finishing.
 */
package com.meldalio.joyn.ipcall.ui.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brasavik.rcs.core.ims.protocol.rtp.SessionInfo;
import com.brasavik.rcs.core.ims.protocol.rtp.media.audio.AudioPlayer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.audio.MediaCodecAudioEncoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.RtpStreamListener;
import com.brasavik.rcs.core.ims.service.ipcall.IPCallError;
import com.brasavik.rcs.platform.media.audio.AmrWbCodec;
import com.brasavik.rcs.platform.media.video.VideoProviderFactory;
import com.brasavik.rcs.provider.ipcall.IPCall;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.camera.CameraController2;
import com.meldalio.joyn.camera.CameraProvider;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.ipcall.IpCallListener;
import com.meldalio.joyn.ipcall.IpCallNotifier;
import com.meldalio.joyn.ipcall.IpCallSession;
import com.meldalio.joyn.ipcall.ui.IpCallViewController;
import com.meldalio.joyn.ipcall.ui.IpCallVideoController;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.permissions.PermissionUtils;
import com.meldalio.rcslib.core.api.contacts.ContactUtils;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.media.MediaUtils;
import timber.log.Timber;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Activity which displays the video call screen
 */
public class VideoCallActivity extends CustomABActivity implements SensorEventListener,
        RtpStreamListener, IpCallListener, IpCallViewController.CallScreenListener {

    /**
     * Camera and microphone are always requested together, in onResume and from the rationale
     * callback, and handleIntent checks the same pair before it starts or accepts a video call.
     */
    private static final String[] requiredPermissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };

    /**
     * Minimum gap in milliseconds between two high-delay toasts. For example, a second report 4000
     * ms after the first is dropped, while one 10001 ms later is shown.
     */
    private static final long HIGH_DELAY_MAX_SINGLE = 10000;
    IpCallViewController viewController;
    IpCallVideoController videoPreview;
    private Sensor proximitySensor;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    AudioManager audioManager;
    /**
     * Set by onSensorChanged for audio calls only. While it is true, onHangupRequested ignores
     * hang-up requests.
     */
    private boolean proximityNear;
    IpCallSession callController;
    /**
     * onCallStarted sets it for audio and video calls alike, and endCall clears it. onPause,
     * onResume, onNewIntent and handleIntent use it to tell whether a call is already running.
     */
    private boolean videoCallActive;
    Handler handler;
    String sessionId;
    private PhoneNumber remoteNumber;
    IpCallNotifier callManager;
    /**
     * Set when an outgoing video call starts or when an incoming intent carries a non-blank video
     * type extra. When true, onResume skips the proximity sensor.
     */
    private boolean isVideoCall;
    private PowerManager.WakeLock proximityWakeLock;
    /**
     * Activity-level call state, separate from the view controller's own state.
     * onRequestPermissionResult branches on it, and endCall uses TERMINATED as its run-once guard.
     */
    CallState state;
    /**
     * Created in onStreamsReady. Until then it is null, so onVideoAdded does nothing.
     */
    com.meldalio.rcslib.core.api.ipcall.IpCallSession ipCallStream;
    /**
     * Runs the stop, cleanup and reject runnables off the calling thread, so lifecycle and UI
     * callbacks don't block on them.
     */
    ScheduledThreadPoolExecutor executor;
    private Runnable delayedStartTask;
    /**
     * Taken from the uptime clock, which does not advance during deep sleep.
     */
    long callStartedAt;
    CameraController2 cameraController;
    /**
     * A single reusable runnable whose text is overwritten on each error. If several errors are
     * posted before it runs, only the last text is shown.
     */
    private VideoCallActivity.StatusUpdater statusUpdater;
    private BroadcastReceiver hangupReceiver;
    /**
     * Starts at zero, so the first high-delay report always passes the ten-second check.
     */
    private long lastHighDelayTime;
    ContactsApi2 contactsApi;

    /**
     * Builds only the objects that need no Context. The Handler binds to the looper of the
     * constructing thread, the main thread for an activity, so everything posted through it
     * touches views safely. The receiver and the timer task keep a reference back to this
     * activity.
     */
    public VideoCallActivity() {
        state = CallState.UNINITIALIZED;
        statusUpdater = new VideoCallActivity.StatusUpdater();
        handler = new Handler();
        hangupReceiver = new CallNotificationReceiver(this);
        delayedStartTask = new CallTimerTask(this);
    }

    private void showErrorDialog(@StringRes int messageResId) {
        showErrorMessage(getString(messageResId));
    }

    /**
     * Callable from any thread. The camera preview is paused first, then the text is posted so the
     * view is updated on the main thread.
     */
    private void showErrorMessage(String message) {
        if (videoPreview != null) {
            videoPreview.pauseCamera();
        }

        statusUpdater.statusText = message;
        handler.post(statusUpdater);
    }

    int counter = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.video_plus_ip_call;
    }

    @Override
    protected boolean isTranslucentToolbar() {
        return true;
    }

    @Override
    protected int getThemeResourceId(int action) {
        // Maps action values 2, 3 and 4 to their own styles. Any other value, including 0 or
        // negatives, falls through to the default style.
        switch (action) {
            case 2:
                return R.style.CustomTheme_LightGray_TransparentStatusSolidToolbar;
            case 3:
                return R.style.CustomTheme_Dark_TransparentStatusSolidToolbar;
            case 4:
                return R.style.CustomTheme_LightMagenta_TransparentStatusSolidToolbar;
            default:
                return R.style.CustomTheme_LightBlue_TransparentStatusSolidToolbar;
        }
    }

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // Injection must run before anything below that reads callController, callManager,
        // contactsApi or executor.
        RcsApplication.getRcsComponent().inject(this);

        // Hide the action bar
        hideActionBar();

        // Instantiate the view controller
        viewController = new IpCallViewController(this, this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A proximity-type wake lock. It is acquired and released only by the sensor code and
        // released again in onPause.
        proximityWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ExampleApp:IpCall");

        // These four flags let the call screen appear over the lock screen, turn the display on
        // and keep it on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only incoming-call intents register the listener here. Outgoing calls pass this activity
        // to startVideoCall or startAudioCall instead.
        if (this.getIntent().getBooleanExtra("incomingCall.extra.ipcall", false)) {
            callController.setCallListener(this);
        }

        if (this.getIntent().getBooleanExtra("extra.ipcall.clearNotifications", false)) {
            IPCall.getInstance().markNewCallsAsOld();
            callManager.clearMissedCallNotifications();
        }

        // Created after the view controller, because the video controller takes it as a
        // constructor argument.
        this.videoPreview = new IpCallVideoController(this, this.viewController);

        // One receiver handles both the hang-up and the incoming-rejected actions. onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter("hangupCall.action.ipcall");
        filter.addAction("incomingCallRejected.action.ipcall");
        this.registerReceiver(this.hangupReceiver, filter);

        // Runs last, so every controller and receiver above exists before the intent is acted on.
        this.handleIntent();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void onStreamsReady(SessionInfo audioInfo, SessionInfo videoInfo) {

        try {
            this.ipCallStream = new com.meldalio.rcslib.core.api.ipcall.IpCallSession(this);
            // The audio codec is cast to the AMR-WB type. Any other codec throws, and the catch
            // below turns that into the error text.
            AmrWbCodec codec = (AmrWbCodec) audioInfo.getCodec();
            Timber.d("Opening audio session");
            this.ipCallStream.openAudioSession(audioInfo,
                    new MediaCodecAudioEncoder(codec.getSampleRate()), new AudioPlayer(codec));
            // A null video description means the call is audio-only, and only the audio session is
            // opened.
            if (videoInfo != null) {
                Timber.d("Opening video session");
                this.runOnUiThread(new CodecSetRunnable(this, videoInfo));
                // The same orientation id goes to both the preview and the stream, so local
                // rendering and the sent video agree on rotation.
                this.videoPreview.applyRotation(videoInfo.getVideoOrientationId());
                this.ipCallStream.setRotation(videoInfo.getVideoOrientationId());
                this.ipCallStream.openVideoSession(videoInfo, this.videoPreview.getEncoder(),
                        this.videoPreview.getPlayer());
            }

        } catch (Exception e) {
            Timber.e(e,"Fail to prepare IPCall stream");
            this.showErrorDialog(R.string.ipcall_error_dialog_message);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void onVideoAdded(SessionInfo videoInfo) {
        // Ignored until onStreamsReady has created the stream object.
        if (this.ipCallStream != null) {
            try {
                this.videoPreview.applyRotation(videoInfo.getVideoOrientationId());
                this.ipCallStream.openVideoSession(videoInfo, this.videoPreview.getEncoder(), this.videoPreview.getPlayer());
            } catch (Exception e) {
                Timber.wtf("Fail to add video to IPCall stream");
                this.showErrorDialog(R.string.ipcall_error_dialog_message);
            }
        }
    }

    @Override
    public final void onSessionIdReceived(String sessionId) {
        this.sessionId = sessionId;
    }

    private void acceptIncomingCall() {
        // Passes this activity as the listener, so the call's later callbacks arrive here.
        this.callController.acceptIncoming(this);
        this.viewController.showConnected();
    }

    @Override
    public final void stopCall(boolean closeScreen) {
        // True closes the screen through endCall. False only releases call resources on the
        // executor and leaves the screen open.
        if (closeScreen) {
            this.endCall();
        } else {
            this.stopCallResources(false);
        }
    }

    @Override
    public final void onCallTerminated() {
        Timber.d("onCallTerminated");
        // A call that had started simply closes. One that never connected keeps the screen open
        // with an unanswered message naming the contact.
        if (this.videoCallActive) {
            this.endCall();
        } else {
            this.showErrorMessage(this.getString(R.string.ipcall_unanswered_dialog_message, contactsApi.getDisplayName(this.remoteNumber)));
        }
    }

    @Override
    public final void onCaptureEnded(boolean cancelled) {
        // Releases the controller that onRestartRequested created. The next restart builds a new
        // one.
        cameraController.stopVideoRecording(cancelled);
        cameraController.closeCamera();
        cameraController = null;
    }

    @Override
    public final void onCallCanceled() {
        Timber.d("onCallCanceled");
        // The missed-call notification is shown and the history entry is flagged before the screen
        // closes.
        callManager.showMissedCallNotification(remoteNumber);
        IPCall.getInstance().setMissed(this.sessionId, 1);
        this.endCall();
    }

    @Override
    public final void onRemoteVideoRequested() {
        Timber.d("Remote requested to add video..");
    }

    @Override
    public final void onVideoRejected() {
        Timber.w("Add video rejected by B party");
    }

    @Override
    public final void onVideoAccepted() {
        Timber.d("Own video add request accepted, start sending video..");
    }

    @Override
    public final void onRemoteVideoAdded() {
        Timber.d("Remote party added video..");
    }

    @Override
    public final void onRemoteVideoRemoved() {
        Timber.d("Remote party removed video..");
    }

    @Override
    public final void onCallAnswered() {
        this.acceptIncomingCall();
    }

    @Override
    public final void onCallRejected() {
        this.rejectIncomingCall();
    }

    @Override
    public final void onHangupRequested() {
        // While the sensor reports near, hang-up requests from the screen are dropped.
        if (!this.proximityNear) {
            this.stopCallResources(true);
        }

    }

    @Override
    public final void onCameraToggled() {
        this.videoPreview.switchCamera();
    }

    @Override
    public final void onCaptureStarted() {
        cameraController.startVideoRecording();
    }

    @Override
    public final void onRestartRequested() {
        // A new capture controller is built on every restart and previews into the outgoing video
        // view. isCameraOn true selects the front camera, false the back camera.
        cameraController = new CameraController2(this, new CapturePreviewListener(this), viewController.getOutgoingVideoPreview());
        cameraController.setCamera(viewController.isCameraOn() ? CameraProvider.CameraFacing.FRONT : CameraProvider.CameraFacing.BACK);
        cameraController.applyCurrentConfig();
        cameraController.startPreview();
    }

    @Override
    public final boolean toggleMute() {
        // Inverts the current microphone mute and returns the new value, so true means the
        // microphone is now muted.
        boolean isActive = !audioManager.isMicrophoneMute();
        audioManager.setMicrophoneMute(isActive);
        return isActive;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onBackPressed() {
        // In the post-call state, back acts like the cancel button. Otherwise the task moves to
        // the background and the call keeps running.
        if (this.viewController.getState() == IpCallViewController.CallState.STATE_POST_CALL) {
            this.viewController.onCallCancelButtonClick();
        } else {
            this.moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop Bluetooth SCO, drop any pending timer start, release call resources
        // and end the call (endCall does nothing if already TERMINATED), then dispose of the
        // preview and views.
        super.onDestroy();

        if (this.audioManager != null) {
            this.audioManager.stopBluetoothSco();
        }

        if (this.handler != null) {
            this.handler.removeCallbacks(delayedStartTask);
        }
        stopCallResources(true);

        if (this.videoPreview != null) {
            this.videoPreview.dispose();
            this.videoPreview = null;
        }

        this.proximityWakeLock = null;

        if (this.callManager != null) {
            this.callManager.clearIpCallNotifications();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Any exception here is ignored so that the remaining teardown still runs.
        try {
            this.unregisterReceiver(this.hangupReceiver);
        } catch (Exception ignored) {
        }

        if (this.viewController != null) {
            this.viewController.release();
        }
    }

    @Override
    public void onError() {
        showErrorDialog(R.string.ipcall_error_dialog_message);
    }

    @Override
    public void onHighDelay() {
        //Show error just once in 10 seconds, prevent to become spammed
        if (System.currentTimeMillis() - this.lastHighDelayTime > HIGH_DELAY_MAX_SINGLE) {
            this.lastHighDelayTime = System.currentTimeMillis();
            runOnUiThread(new CallDelayToastRunnable(this));

            //Mark high profile not supported
            VideoProviderFactory.setIsHighProfileSupported(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //Check if there is video call in progress
        if (videoCallActive && "startVideoCall.action.ipcall".equalsIgnoreCase(intent.getAction())) {
            //Show toast that already there is a call in progress
            Toast.makeText(this, R.string.video_call_already_ongoing_warning, Toast.LENGTH_LONG).show();
            return;
        }
        this.setIntent(intent);
        this.handleIntent();
    }

    @Override
    protected void onPause() {
        // Sensors are unregistered and the proximity lock released, so the screen is not held off
        // while the activity is not in front.
        this.sensorManager.unregisterListener(this);

        if (this.proximityWakeLock != null && this.proximityWakeLock.isHeld()) {
            this.proximityWakeLock.release();
        }

        if (this.videoCallActive && this.videoPreview != null) {
            this.videoPreview.pauseCamera();
        }

        // Leaving the screen stops an ongoing recording. In the post-call state it cancels as if
        // the cancel button had been pressed.
        if (this.viewController != null) {
            int state = this.viewController.getState();
            if (state == IpCallViewController.CallState.STATE_RECORDING) {
                viewController.stopRecording();
            } else if (state == IpCallViewController.CallState.STATE_POST_CALL) {
                this.viewController.onCallCancelButtonClick();
            }
        }

        super.onPause();
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        // An empty permissions array, as delivered for an interrupted request, is ignored.
        if (permissions.length == 0) {
            return;
        }
        boolean isPermissionsGranted = PermissionUtils.allGranted(permissions, results);
        // START_CALL_HOLD and ACCEPT_CALL_HOLD are set by handleIntent while waiting for
        // permissions. A grant starts the outgoing video call or accepts the incoming one; a denial
        // closes the screen or rejects the call. In the other states a denial stops or rejects the
        // call.
        switch (state) {
            case START_CALL_HOLD:
                if (isPermissionsGranted) {
                    startOutgoingCall(true);
                } else {
                    endCall();
                }
                break;
            case ACCEPT_CALL_HOLD:
                if (isPermissionsGranted) {
                    acceptIncomingCall();
                } else {
                    rejectIncomingCall();
                }
                break;
            case CALLING:
            case CALL_ONGOING:
                if (!isPermissionsGranted) {
                    stopCallResources(true);
                }
                break;
            case RECEIVING_CALL:
                if (!isPermissionsGranted) {
                    rejectIncomingCall();
                }
                break;
            default:
                Timber.w("Unexpected current state at on permissions request result: %s", state);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requests the permissions on every resume with request code 1, which is also the code the
        // rationale callback uses.
        this.checkAndRequestPermissions(1, requiredPermissions);

        // The proximity sensor is only registered for audio calls. The accelerometer is always
        // registered.
        if (!this.isVideoCall) {
            this.sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        // A running call restarts the camera that onPause paused, with the facing chosen from
        // isCameraOn.
        if (this.videoCallActive && this.videoPreview != null) {
            this.videoPreview.startCamera(this.viewController.isCameraOn() ? CameraProvider.CameraFacing.FRONT : CameraProvider.CameraFacing.BACK);
        }

        if (this.viewController != null) {
            // Coming back to a post-call screen restarts the capture preview, and coming back to a
            // recording resumes its playback.
            if (this.viewController.getState() == IpCallViewController.CallState.STATE_POST_CALL) {
                this.onRestartRequested();
            }

            if (this.viewController.getState() == IpCallViewController.CallState.STATE_RECORDING) {
                this.viewController.playRecording();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only audio-only calls that have started react to proximity readings,
        // because video calls never register the proximity sensor.
        if (!this.isVideoCall && this.videoCallActive && sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            Window window = this.getWindow();
            // These are the window's layout parameters. The setAttributes call below applies the
            // brightness change.
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            // A reading at or above the sensor's maximum range counts as far. Brightness -1
            // restores the window's default, and the proximity wake lock is released. A closer
            // reading dims the screen to 0.1 and acquires the lock, which turns the screen off.
            if (this.proximitySensor.getMaximumRange() <= sensorEvent.values[0]) {
                attributes.screenBrightness = -1.0F;
                this.proximityNear = false;
                if (this.proximityWakeLock != null && this.proximityWakeLock.isHeld()) {
                    this.proximityWakeLock.release();
                }
            } else {
                attributes.screenBrightness = 0.1F;
                this.proximityNear = true;
                if (this.proximityWakeLock != null && !this.proximityWakeLock.isHeld()) {
                    this.proximityWakeLock.acquire();
                }
            }

            window.setAttributes(attributes);
        }
    }

    @Override
    public void onTimeout() {
        // The timeout is always logged, but the error text appears only if the call session
        // reports an active call.
        Timber.e("Connection timeout");
        if (callController.isInCall()) {
            this.showErrorDialog(R.string.ipcall_timeout_error_dialog_message);
        }
    }

    @Override
    protected void setWindowNavigationBarColor() {
    }

    @Override
    protected void setWindowStatusBarColor() {
        this.viewController.applyWindowInsets();
    }

    @Override
    public void showRequestPermissionsRationale(int requestCode, String... permissions) {
        // Ignores both arguments and re-requests the full camera and microphone set with code 1.
        ActivityCompat.requestPermissions(this, requiredPermissions, 1);
    }

    /**
     * A call moves from UNINITIALIZED to a permission hold, CALLING or RECEIVING_CALL, and ends in
     * TERMINATED. onRequestPermissionResult resolves the two hold states.
     */
    enum CallState {
        UNINITIALIZED, START_CALL_HOLD, ACCEPT_CALL_HOLD, CALLING, RECEIVING_CALL, CALL_ONGOING, TERMINATED
    }

    private final class StatusUpdater implements Runnable {
        String statusText;

        private StatusUpdater() {
            super();
        }

        @Override
        public final void run() {
            // Skips the view update once the activity is finishing, so a late post does not touch
            // a screen that is closing.
            if (isFinishing()) {
                return;
            }
            viewController.showCallState(statusText);
        }
    }

    private void startOutgoingCall(boolean isVideoCall) {
        // Each of the three checks shows a toast and closes the screen if it fails, before any
        // call state changes.
        if (!RcsSettings.getInstance().isIPCallSupported()) {
            Toast.makeText(getApplicationContext(), R.string.video_call_unavailable_dialog_message, Toast.LENGTH_LONG).show();
            this.endCall();
            return;
        }

        if (!RcsSettings.getInstance().isServiceActivated()) {
            Toast.makeText(getApplicationContext(), R.string.video_call_unavailable_dialog_message, Toast.LENGTH_LONG).show();
            this.endCall();
            return;
        }

        if (!RcsSettings.getInstance().isIPVideoCallNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), R.string.network_warning_video_call, Toast.LENGTH_LONG).show();
            this.endCall();
            return;
        }

        // Drops any pending error text so it can't overwrite the calling screen shown below.
        this.handler.removeCallbacks(this.statusUpdater);
        this.state = CallState.CALLING;
        this.callManager.showDialing(this.remoteNumber);
        Timber.d("initOutgoingCall(): {videoCall: %1$s}", isVideoCall);

        // Start audio
        if (MediaUtils.isHeadsetConnected(this.audioManager)) {
            Timber.d("initOutgoingCall(): Starting audio output by BT Sco...");
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setBluetoothScoOn(true);
            audioManager.startBluetoothSco();
        }

        // Video setup order is preview, then session start, then camera, then the calling view. A
        // thrown exception shows the error text but leaves the activity open in CALLING.
        if (isVideoCall) {
            try {
                this.isVideoCall = true;
                this.videoPreview.start();
                this.callController.startVideoCall(this.remoteNumber, this);
                this.videoPreview.startCamera(CameraProvider.CameraFacing.FRONT);
                this.viewController.showCalling();
            } catch (Exception e) {
                Timber.e(e,"Fail to start call. ");
                this.showErrorDialog(R.string.ipcall_error_dialog_message);
            }
        } else {
            // Audio calls fall back to the number in the intent's data URI when no number was set
            // or it is empty.
            if (this.remoteNumber == null || this.remoteNumber.isEmpty()) {
                this.remoteNumber = ContactUtils.getPhoneNumberFromUri(this.getIntent().getData(), this.getApplicationContext());
            }

            this.callController.startAudioCall(this.remoteNumber, this);
            this.viewController.showCalling();
        }
    }

    final void rejectIncomingCall() {
        // The reject work runs on the executor. The history entry is flagged and the screen closes
        // right away, without waiting for it.
        this.executor.execute(new CallInitRunnable(this));

        // The session has been rejected by user
        IPCall.getInstance().setRejected(this.sessionId, 1);

        // Close activity
        this.endCall();
    }

    private void handleIntent() {
        Intent intent = this.getIntent();
        String remoteNum = intent.getStringExtra("contact.extra.ipcall");
        String sesId = intent.getStringExtra("sessionId.extra.ipcall");
        // Extras override the stored number and session id only when present, so a re-delivered
        // intent without them keeps the earlier values.
        this.remoteNumber = (remoteNum != null) ? PhoneNumber.parse(remoteNum) : this.remoteNumber;
        this.sessionId = (sesId == null) ? this.sessionId : sesId;
        String action = intent.getAction();
        // With no action, no number and no session id, there is nothing to handle and the screen
        // closes.
        if ((action == null) && this.remoteNumber == null && this.sessionId == null) {
            this.endCall();
            return;
        }

        // Settings check
        if (!RcsSettings.getInstance().isIPCallSupported()) {
            Timber.d("Not possible initiate video call session. IP calls not supported.");
            Toast.makeText(getApplicationContext(), R.string.ipcall_error_dialog_message, Toast.LENGTH_SHORT).show();
            this.endCall();
            return;
        }

        // GSM check
        if (CallHelper.isCallInProgress(this)) {
            Timber.d("Not possible initiate video call session. There is a CS call established.");
            Toast.makeText(getApplicationContext(), R.string.ipcall_error_dialog_message, Toast.LENGTH_SHORT).show();
            this.endCall();
            return;
        }

        // RCS stack check
        if (!RcsSettings.getInstance().isServiceActivated()) {
            Timber.d("Not possible initiate video call session. Service not running.");
            Toast.makeText(getApplicationContext(), R.string.ipcall_error_dialog_message, Toast.LENGTH_SHORT).show();
            this.endCall();
            return;
        }

        // Answer matching is case-sensitive. The other actions use equalsIgnoreCase, so for
        // example a "STARTAUDIOCALL.ACTION.IPCALL" action still starts an audio call.
        if ("answerCall.action.ipcall".equals(action)) {
            this.state = CallState.RECEIVING_CALL;
            this.callManager.showIncomingCallNotification(this.remoteNumber, this.sessionId);

            boolean isVideoCallType = !StringUtils2.isBlank(this.getIntent().getStringExtra("videoType.extra.ipcall"));
            this.isVideoCall = isVideoCallType;

            if (isVideoCallType) {
                this.videoPreview.start();
            }

            this.viewController.showIncomingCall(this.remoteNumber);
        } else if ("startVideoCall.action.ipcall".equalsIgnoreCase(action)) {
            // Without both permissions the start waits in START_CALL_HOLD until
            // onRequestPermissionResult starts the call or closes the screen.
            if (!isPermissionsGranted(requiredPermissions)) {
                state = CallState.START_CALL_HOLD;
            } else {
                this.startOutgoingCall(true);
            }
        } else if ("incomingCallAccepted.action.ipcall".equalsIgnoreCase(action)) {
            // Without permissions the accept waits in ACCEPT_CALL_HOLD; onRequestPermissionResult
            // accepts or rejects the call later.
            if (isPermissionsGranted(requiredPermissions)) {
                this.acceptIncomingCall();
            } else {
                state = CallState.ACCEPT_CALL_HOLD;
            }
        } else if ("startAudioCall.action.ipcall".equalsIgnoreCase(action)) {
            this.startOutgoingCall(false);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            PhoneNumber number = ContactUtils.getPhoneNumberFromUri(intent.getData(), this);
            // The MIME type comes from the contact data first and falls back to the intent's own
            // type when blank. Only the two capability types are accepted.
            String mimeType = ContactUtils.getMimeType(intent.getData(), this);
            if (StringUtils2.isBlank(mimeType)) {
                mimeType = intent.getType();
            }

            if (!"vnd.android.cursor.item/com.brasavik.rcs.capability.ip-video-call".equals(mimeType)
                    && !"vnd.android.cursor.item/com.brasavik.rcs.capability.ip-voice-call".equals(mimeType)) {
                Timber.d("Not possible initiate voice/video call session. Invalid type setup.");
                Toast.makeText(getApplicationContext(), R.string.ipcall_error_dialog_message, Toast.LENGTH_SHORT).show();
                this.endCall();
                return;
            }

            // While a call is running, a view request for a different number is refused and the
            // screen closes. A request for the same number starts nothing.
            if (this.videoCallActive && !PhoneNumber.areSameNumbers(this.remoteNumber, number)) {
                Timber.d("Not possible initiate video call session. There is a video call established.");
                Toast.makeText(getApplicationContext(), R.string.ipcall_error_dialog_message, Toast.LENGTH_SHORT).show();
                this.endCall();
                return;
            }

            if (!this.videoCallActive) {
                this.remoteNumber = number;
                // The video capability type starts a video call, and the voice type starts an
                // audio call.
                this.startOutgoingCall("vnd.android.cursor.item/com.brasavik.rcs.capability.ip-video-call".equals(mimeType));
            }
        }

        // Reached on every path that did not return early, including the held-permission paths, so
        // the name is shown before the call connects.
        viewController.setBuddyName(contactsApi.getDisplayName(remoteNumber));
    }

    final void stopCallResources(boolean afterCall) {
        // Resource release is queued on the executor. endCall runs only when the caller asks for
        // the screen to close.
        this.executor.execute(new CallStopRunnable(this));
        if (afterCall) {
            this.endCall();
        }
    }

    private void endCall() {
        // Guards against a second run from overlapping exits, such as onCallCanceled followed by
        // onDestroy, which would queue cleanup twice.
        if (this.state == CallState.TERMINATED) {
            return;
        }

        // State and the active flag change before cleanup is queued, so callbacks that arrive
        // during cleanup see the call as ended.
        this.state = CallState.TERMINATED;
        this.videoCallActive = false;
        this.executor.execute(new CallCleanupRunnable(this));
        this.finish();
    }

    @Override
    public final void onCallStarted() {
        Timber.d("onCallStarted() Audio state: {mode: %1$s, muteOn: %2$s, speakerOn: %3$s}",
                audioManager.getMode(), audioManager.isMicrophoneMute(), audioManager.isSpeakerphoneOn());
        this.videoCallActive = true;
        this.callManager.showOngoing(this.remoteNumber);

        // Call timer
        this.callStartedAt = SystemClock.uptimeMillis();
        this.handler.removeCallbacks(this.delayedStartTask);
        this.handler.postDelayed(this.delayedStartTask, 100);

        // Start the audio
        boolean muteOn = this.audioManager.isMicrophoneMute();

        this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // A connected headset gets Bluetooth SCO, and otherwise the speakerphone is turned on.
        if (MediaUtils.isHeadsetConnected(this.audioManager)) {
            Timber.d("onCallStarted(): Starting audio output by BT Sco...");
            this.audioManager.setBluetoothScoOn(true);
            this.audioManager.startBluetoothSco();
        } else {
            this.audioManager.setSpeakerphoneOn(true);
        }

        this.audioManager.setMicrophoneMute(muteOn);
        Timber.d("onCallStarted() New audio state: {mode: %1$s, muteOn: %2$s, speakerOn: %3$s}",
                this.audioManager.getMode(), this.audioManager.isMicrophoneMute(), this.audioManager.isSpeakerphoneOn());

        // Only video calls run the extra UI step on the main thread.
        if (this.isVideoCall) {
            this.runOnUiThread(new CallOngoingRunnable(this));
        }
    }

    @Override
    public final void onCallError(int errorCode) {
        Timber.w("IPCall error: %1$s", errorCode);
        // Display the error message
        String remoteName = contactsApi.getDisplayName(this.remoteNumber);

        // Notifications are cleared for every error code. Initiation failed, declined and busy
        // each get a message naming the contact, and any other code gets the generic error. The
        // screen stays open in every case.
        this.callManager.clearIpCallNotifications();
        switch (errorCode) {
            case IPCallError.SESSION_INITIATION_FAILED:
                this.showErrorMessage(this.getString(R.string.ipcall_contact_unavailable_dialog_message, remoteName));
                return;
            case IPCallError.SESSION_INITIATION_DECLINED:
                this.showErrorMessage(this.getString(R.string.ipcall_contact_declined_dialog_message, remoteName));
                return;
            case IPCallError.SESSION_INITIATION_BUSY:
                this.showErrorMessage(this.getString(R.string.ipcall_contact_busy_dialog_message, remoteName));
                return;
            default:
                this.showErrorDialog(R.string.ipcall_error_dialog_message);
                return;
        }
    }

    @Override
    public final void onRecordingStored(@NonNull Uri uri) {
        // The stored recording's path is shared into a chat with the remote number, skipping the
        // preview, and then the call screen closes.
        Intent intent = ChatIntents.createSharedFilesChatIntent(this, this.remoteNumber.getNumber(), new String[]{uri.getPath()});
        intent.putExtra("sharedSkipPreview", true);

        this.startActivity(intent);
        this.endCall();
    }
}
