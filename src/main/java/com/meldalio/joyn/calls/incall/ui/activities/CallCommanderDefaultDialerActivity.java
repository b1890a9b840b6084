/*
 * In-call screen used when the app acts as the default dialer. It binds to the call service,
 * follows one call by its id, and redraws the UI whenever the service reports a change, the
 * activity resumes, or the window regains focus. The UI covers a top bar, an animated fullscreen
 * bar, an answer widget, pager pages for the call, conference and held calls, and a state label
 * with a timer. Most methods treat a null callService as "not bound yet". Call composer info
 * arrives either from a one-shot cursor loader (id 12), started in onCreate for precall intents,
 * or from EventBus CallComposerRequest events. onDestroy undoes the sensor, audio, service and
 * EventBus registrations made in onCreate.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceCallback;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Toast;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.ui.InCallOption;
import com.meldalio.joyn.calls.incall.ui.adapters.CallPagerAdapter;
import com.meldalio.joyn.calls.incall.ui.fragments.DeclineCallDialogFragment;
import com.meldalio.joyn.calls.incall.ui.widget.AnswerIncomingCallView;
import com.meldalio.joyn.calls.incall.ui.widget.CallCommanderBarManager;
import com.meldalio.joyn.calls.precall.CallComposerRequest;
import com.meldalio.joyn.calls.precall.ui.fragments.PreCallFragment;
import com.meldalio.rcslib.calls.CallIntents;
import com.meldalio.rcslib.calls.CallService;
import com.meldalio.rcslib.calls.CallServiceBinder;
import com.meldalio.rcslib.calls.PhoneCall;
import com.meldalio.rcslib.core.api.ec.call.CallSession;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.media.MediaUtils;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements CallService.CallListener, so the four onCall* callbacks feed updateCallUi once the
 * activity is added as a listener.
 */
@TargetApi(Build.VERSION_CODES.M)
public class CallCommanderDefaultDialerActivity extends CallCommanderActivity implements CallService.CallListener {
    /** Screen off wakelock tag */
    private static final String                                 PROXIMITY_WAKE_LOCK_TAG = CallCommanderDefaultDialerActivity.class.getName();
    /**
     * Stays null until the service is bound; getCurrentCall, checkCallValid, isCallOngoing and the
     * pager methods all branch on that null.
     */
    CallServiceBinder callService;
    /**
     * Id of the call this screen shows. It comes from the intent extra "callId" or, when that is
     * missing, from the service's active call in checkCallValid.
     */
    String                                                      callId;
    /**
     * Non-reference-counted and null when the device lacks the proximity screen-off wake lock
     * level.
     */
    protected PowerManager.WakeLock                             proximityWakeLock;

    // UI
    CallCommanderBarManager topBar;
    /**
     * Inflated lazily from its ViewStub the first time setBarVisible(true) runs.
     */
    CallCommanderBarManager fullscreenBar;
    /**
     * Inflated from its stub the first time a ringing call needs the answer UI, then reused.
     */
    AnswerIncomingCallView answerView;
    private CallPagerAdapter pagerAdapter;
    /**
     * Last composer info received, possibly null; a non-null value with any parameter set keeps
     * the bar hidden in shouldShowBar.
     */
    EnrichedCallLog.CallComposer.Info callComposerInfo;
    /** The sensor manager */
    private SensorManager sensorManager;
    /** The proximity sensor */
    Sensor proximitySensor;
    boolean hasPendingUpdate;
    AudioManager audioManager;
    /**
     * headsetOrSpeakerActive is seeded in onCreate from the headset check or speakerOn.
     */
    boolean headsetOrSpeakerActive, speakerOn;
    /** Set from the accelerometer: true while the device lies flat, face up or down. */
    boolean deviceFlat;
    /**
     * Set after a rejected call shows the decline dialog, so a back press also finishes the
     * screen; cleared when a new ringing call dismisses that dialog.
     */
    private boolean finishOnBackPress = false;
    /**
     * While true, shouldShowBar returns false.
     */
    boolean answerPending = false;
    private ServiceConnection serviceConnection;

    private final CallCommanderBarManager.CallBarListener barListener = new DefaultDialerBarListener(this);
    private AudioDeviceCallback audioDeviceCallback = new DefaultDialerAudioDeviceCallback(this);
    /**
     * Set on the first pause when the window had no focus; onResume then re-handles the intent
     * once, and onActivityResult clears it.
     */
    boolean ignoreFocusChange = false;
    /** Set until the first pause, where the window focus is checked once. */
    boolean firstPause = true;

    private SensorEventListener sensorListener = new DefaultDialerProximitySensorListener(this);

    /**
     * Drops the call page and moves the pager to whatever page is now last.
     */
    private void updatePager() {
        pagerAdapter.removeCallPage();
        selectLastPage();
    }
    
    private PhoneCall getCurrentCall() {
        // Null when unbound, when no call id is known, or when the service has no call with that
        // id.
        return callService == null || callId == null ? null : callService.getService().getCall(callId);
    }
    
    /**
     * The fullscreen bar appears only for a dialing call with no composer content and no pending
     * answer.
     */
    final boolean shouldShowBar() {
        PhoneCall currentCall = getCurrentCall();
        return currentCall != null && currentCall.isDialing() && (callComposerInfo == null || !callComposerInfo.isAnyParamSet()) && !answerPending;
    }

    /**
     * SINGLE_TOP with CLEAR_TOP lets a running instance of this screen be reused instead of
     * stacking another one. The phone number may be null, as it is for in-call option intents.
     */
    private static Intent createCallIntent(@NonNull Context context, String phoneNumber) {
        Intent ret = new Intent(context, CallCommanderDefaultDialerActivity.class);
        ret.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ret.putExtra("phoneNumber", phoneNumber);
        return ret;
    }

    /**
     * The "call_already_answered" extra makes updateCallUi skip the answer UI even for a call that
     * is not yet active.
     */
    public static Intent createAnsweredCallIntent(@NonNull Context context, String callId, String phoneNumber) {
        final Intent callIntent = createCallExtrasIntent(context, callId, phoneNumber);
        callIntent.putExtra("call_already_answered", true);
        return callIntent;
    }

    /**
     * Loads the newest call composer row for one session and hands the parsed result to
     * onCallComposerInfo, which then destroys loader 12.
     */
    public final class ComposerLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private final Context context;
        private String sessionId;

        ComposerLoaderCallbacks(Context context, String sessionId) {
            this.context = context;
            this.sessionId = sessionId;
        }

        @Override
        public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Rows are sorted by date descending, so moveToFirst in onLoadFinished picks the
            // latest entry for the session.
            CursorLoader loader = new CursorLoader(
                    context,
                    EnrichedCallLog.CallComposer.CONTENT_URI,
                    EnrichedCallLog.CallComposer.DEFAULT_PROJECTION,
                    "session_id=?",
                    new String[] { sessionId },
                    "date DESC");
            return loader;
        }

        @Override
        public final void onLoadFinished(Loader loader, Object data) {
            Cursor cursor = (Cursor)data;
            // A null cursor or an empty result yields null info, which onCallComposerInfo treats
            // as "no composer".
            EnrichedCallLog.CallComposer.Info info = cursor != null && cursor.moveToFirst() ? EnrichedCallLog.CallComposer.parseCursor(cursor) : null;
            Timber.d("Call composer info load finished: %s", info);
            onCallComposerInfo(info);
        }

        @Override
        public final void onLoaderReset(Loader loader) {
            //ignore
        }
    }

    /**
     * The PreCallFragment overlay is shown only when the dialer tab of the top bar is not selected
     * and the info is complete. The info is stored even when null, and loader 12 is destroyed so
     * the one-shot load does not keep running.
     */
    private void onCallComposerInfo(EnrichedCallLog.CallComposer.Info info) {
        Timber.v("New EnrichedCallLog.CallComposer.Info received: %s", info);
        if (!isComposerShown()) {
            if (info == null || !info.isComplete()) {
                Timber.d("There's not call composer info: display full screen mode");
            } else {
                Timber.d("There's a call composer session available.");
                PreCallFragment fragment = PreCallFragment.newInstance(info, null);
                showOverlayFragment(fragment);
            }
        }
        // Keeps the bar state in step with shouldShowBar, which also refuses the bar while
        // composer parameters are set.
        if (info != null && info.isAnyParamSet()) {
            setBarVisible(false);
        }
        this.callComposerInfo = info;
        // Same loader id as the initLoader call in onCreate.
        getLoaderManager().destroyLoader(12);
    }

    /**
     * Carries neither a number nor a call id, so checkCallValid falls back to the service's active
     * call.
     */
    public static Intent createInCallOptionIntent(@NonNull Context context, @NonNull InCallOption option) {
        final Intent res = createCallIntent(context, null);
        res.putExtra("in_call_option_id", option.getHeaderId());
        return res;
    }

    /**
     * A "precall" value of 1 makes onCreate look up a call composer session; resetPreCall later
     * removes the extra.
     */
    public static Intent createPrecallIntent(@NonNull Context context, String callId, String phoneNumber) {
        final Intent precallIntent = createCallExtrasIntent(context, callId, phoneNumber);
        precallIntent.putExtra("precall", 1);
        return precallIntent;
    }

    /**
     * Showing inflates the fullscreen bar on first use and animates it back to its own position at
     * full scale over 250 ms. Hiding shrinks it to 0.75 scale and slides it onto the top bar's y
     * position. If the fullscreen bar was never inflated, hiding only makes sure the top bar is
     * visible.
     */
    void setBarVisible(boolean visible) {
        if (visible && fullscreenBar == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.ab_flexible_image_bar_fullscreen_stub);
            if (stub != null) {
                fullscreenBar = (CallCommanderBarManager) stub.inflate();
                fullscreenBar.setListener(this.barListener);
                // If the service is not bound yet, the bar is inflated without it attached.
                if (this.callService != null) {
                    fullscreenBar.attachCallService(this.callService);
                }
            }
        }
        if (visible) {
            fullscreenBar.clearAnimation();
            fullscreenBar.showTexts();
            fullscreenBar.animate().translationY(0).scaleY(1.f).scaleX(1.f).setDuration(250).setListener(
                    new DefaultDialerSwitchListener(this));
        } else {
            if (fullscreenBar != null) {
                fullscreenBar.clearAnimation();
                fullscreenBar.hideTexts();
                // Example: top bar at y 0 and fullscreen bar at y 300 give translationY -300,
                // moving the bar up over the top bar.
                fullscreenBar.animate().translationY(topBar.getY() - fullscreenBar.getY()).scaleY(0.75f).scaleX(0.75f).setDuration(250).setListener(
                        new DefaultDialerSwitchBackListener(this));
            } else {
                ViewUtils.setVisibilityIfChanged(topBar, View.VISIBLE);
            }
        }
    }

    private static Intent createCallExtrasIntent(@NonNull Context context, String callId, String phoneNumber) {
        final Intent callIntent = createCallIntent(context, phoneNumber);
        callIntent.putExtra("callId", callId);
        return callIntent;
    }

    /**
     * The checks run in order: dialing, ringing, on hold, active, then anything else counts as
     * ended. Dialing and ringing show a fixed label with start time 0; held and active calls show
     * a running timer from callState's start time with no label. Conference calls also hide the
     * content and use a fixed title.
     */
    private void updateStateLabel(final PhoneCall phoneCall) {
        Timber.v("Update phoneCall state label [%1$s] ", phoneCall);
        if (phoneCall == null) {
            return;
        }
        if (phoneCall.isConference()) {
            setContentHidden(true);
            setTitle(getString(R.string.call_commander_title_conference_call));
            clearSubtitle();
        } else {
            setContentHidden(false);
        }
        
        if (phoneCall.isDialing()) {
            setCallTimer(getString(R.string.call_notification_title_dialing), 0L);
        } else if (phoneCall.isRinging()) {
            setCallTimer(getString(R.string.call_notification_title_ringing), 0L);
        } else if (phoneCall.isOnHold()) {
            setCallTimer(null, callState.getCallStartTime());
        } else if (phoneCall.isActive()) {
            setCallTimer(null, callState.getCallStartTime());
        } else {
            setCallTimer(getString(R.string.call_notification_title_call_ended), 0L);
        }
    }

    /**
     * Returns true when the call is handled as the last one, so callers skip the regular UI
     * update. The count is 0 when unbound; with two or more calls still listed it returns false
     * and leaves the screen open.
     */
    private boolean handleCallTerminated(@NonNull PhoneCall phoneCall) {
        Timber.v("Call terminated [%s]", phoneCall);
        int ongoing = callService == null ? 0 : callService.getService().getCalls().size();
        
        if (ongoing <= 1) {
            Timber.d("Last ongoing call terminated, closing call screen reason=%s", phoneCall.getRejected());
            releaseWakeLock();

            //show decline dialog
            if (phoneCall.getRejected() == 1
                    && !PhoneNumber.parse(phoneCall.getPhoneNumber()).isPrivate()) {
                finishOnBackPress = true;
                setBarVisible(false);
                showOverlayFragment(DeclineCallDialogFragment.newInstance(phoneCall.getPhoneNumber()));
                // The floating button is hidden so the decline dialog is the only action left.
                getFloatingButton().setVisibility(View.GONE);
            } else {
                finish();
            }
            return true;
        }
        return false;
    }
    
    private boolean isComposerShown() {
        return topBar != null && topBar.isDialerSelected();
    }

    @Override
    protected final void loadPhoneNumber() {
        super.loadPhoneNumber();
        final String callId = getIntent().getStringExtra("callId");
        Timber.d("Load intent values [callId: %s]", callId);
        if (callId != null) {
            this.callId = callId;
        }
        checkCallValid();
    }

    /**
     * Without the service it only logs. With the service, a missing id is filled from the active
     * call. A resolvable id returns early; no calls at all shows a toast and finishes; an unknown
     * id finishes. If there is no active call either, the id stays null and nothing else happens.
     */
    final void checkCallValid() {
        if (callService != null) {
            if (callId == null) {
                final PhoneCall activeCall = callService.getService().getActiveCall();
                this.callId = activeCall == null ? null : activeCall.getId();
            }
            if (callId != null) {
                final boolean noOngoingCalls = CollectionUtils.isEmpty(callService.getService().getCalls());
                if (noOngoingCalls) {
                    Timber.w("There are no ongoing calls in call service");
                    Toast.makeText(getActivity(), R.string.call_default_app_no_calls_available, Toast.LENGTH_SHORT).show();
                } else if (callService.getService().getCall(callId) != null) {
                    //a call was found return without finishing
                    return;
                } else {
                    Timber.w("There is no call with id %s", this.callId);
                }
                finish();
            }
        } else if (callId == null) {
            Timber.w("Empty call ID!");
        }
    }

    /**
     * Central redraw: bar visibility, top bar contents, state label, answer UI or post-answer UI,
     * then the conference and on-hold pager pages. Each page change is followed by selectLastPage.
     */
    final void updateCallUi() {
        PhoneCall phoneCall = getCurrentCall();
        Timber.d("Update call UI [phoneCall: %1$s]", phoneCall);
        if (phoneCall == null) {
            return;
        }
        // Example: a ringing call without the "call_already_answered" extra gives showAnswer true;
        // an active or held call gives false.
        boolean showAnswer = !phoneCall.isActive() && !phoneCall.isOnHold() &&
                !getIntent().getBooleanExtra("call_already_answered", false);
        if (shouldShowBar()) {
            setBarVisible(true);
        }
        topBar.updateForCall(phoneCall);
        updateStateLabel(phoneCall);
        if (showAnswer) {
            if (phoneCall.isRinging()) {
                // Incoming call, show answer UI
                if (getSupportFragmentManager().findFragmentById(R.id.call_commander_content_overlay_container) instanceof DeclineCallDialogFragment) {
                    finishOnBackPress = false;
                    dismissOverlay();
                }
                boolean changed = false;
                // findViewById returns the stub only before its first inflate, because inflating
                // replaces it in the hierarchy; that is what "changed" records.
                ViewStub stub = (ViewStub) findViewById(R.id.answer_call_stub);
                if (stub != null) {
                    changed = true;
                    answerView = (AnswerIncomingCallView) stub.inflate();
                    answerView.setAcceptIntent(CallIntents.createAnswerIntent(getApplicationContext(), callId));
                    answerView.setRejectIntent(CallIntents.createRejectIntent(getApplicationContext(), callId));
                }
                getFloatingButton().setVisibility(View.GONE);
                if (!changed) {
                    //in case we had an inflated view, just set the content
                    if (answerView != null) {
                        if (answerView != null && answerView.getVisibility() == View.GONE) {
                            answerView.animate().alpha(1.0f).setDuration(600).setListener(
                                    new DefaultDialerFadeInListener(this));
                        }
                        updatePager();
                        // Intents are rebuilt each time so they target the current callId.
                        answerView.setAcceptIntent(CallIntents.createAnswerIntent(getApplicationContext(), callId));
                        answerView.setRejectIntent(CallIntents.createRejectIntent(getApplicationContext(), callId));
                        answerView.resetToIdle();
                    }
                }
            } else if (phoneCall.isDisconnected()) {
                // A disconnected call that never became active or held goes through the
                // termination path here.
                handleCallTerminated(phoneCall);
            } else {
                updatePager();
            }
        } else {
            // Once answered or held: restore the call page, fade out the answer view, show the
            // floating button and hide the bar.
            resetPreCall();
            hideAnswerView();
            showFullscreenBar();
            setBarVisible(false);
        }
        //remove Conference Page when the call is not a conference call.
        if (phoneCall != null) {
            // A call with no child calls is not a conference, so its page is removed.
            if (phoneCall.getCall().getChildren().isEmpty()) {
                pagerAdapter.removeConferencePage();
            } else {
                pagerAdapter.addConferencePage();
            }
            selectLastPage();
        }
        //remove OnHold Page when there is no on hold call.
        if (callService != null) {
            if(callService.getService().getHeldCalls(callId).isEmpty()){
                pagerAdapter.removeOnHoldPage();
            } else {
                pagerAdapter.addOnHoldPage();
            }
            selectLastPage();
        }
    }
    
    final void releaseWakeLock() {
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            // WAIT_FOR_NO_PROXIMITY keeps the screen off until the proximity sensor no longer
            // reports an object close by.
            proximityWakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
        }
    }
    
    final void hideAnswerView() {
        // Only a visible view is faded out, so repeated calls do not restart the 600 ms animation.
        if (answerView != null && answerView.getVisibility() == View.VISIBLE) {
            answerView.animate().alpha(0.0f).setDuration(600).setListener(
                    new DefaultDialerFadeOutListener(this));
        }
    }
    
    final void showFullscreenBar() {
        // The floating button fades in from alpha 0 only when it is hidden or fully transparent.
        // Passing a null listener clears any listener left from an earlier animation.
        if (getFloatingButton().getVisibility() != View.VISIBLE || getFloatingButton().getAlpha() == 0.0f) {
            getFloatingButton().setAlpha(0.0f);
            getFloatingButton().setVisibility(View.VISIBLE);
            getFloatingButton().animate().alpha(1.0f).setDuration(600).setListener(null);
        }
    }

    @Override
    public final void onCallStateChanged(PhoneCall call) {
        // Every listener callback ignores events once the activity is finishing.
        if (isFinishing()) {
            Timber.v("Call state change ignored [%1$s]", call);
            return;
        }
        Timber.v("Call state changed [%1$s]", call);
        if (call != null && call.isActive() && !call.isConference()) {
            // Overlays close when a non-conference call turns active; dismissOverlay still keeps
            // the composer on screen.
            dismissOverlay();
        }
        updateCallUi();
    }
    
    @Override
    public final void onCallDetailsChanged(PhoneCall call) {
        if (isFinishing()) {
            Timber.v("Call details change ignored [%1$s]", call);
            return;
        }
        Timber.v("Call details changed [%1$s]", call);
        updateCallUi();
    }

    @Override
    public final void onCallAdded(PhoneCall call) {
        if (isFinishing()) {
            Timber.v("Call added ignored [%1$s]", call);
            return;
        }
        Timber.v("Call added [%1$s]", call);
        // The screen redraws only if it already tracks a call it can resolve.
        if(getCurrentCall() != null) {
            Timber.v("Conference call - call added [%1$s]", call);
            updateCallUi();
        }
    }

    @Override
    public final void onCallRemoved(PhoneCall call) {
        if (isFinishing()) {
            Timber.v("Call removed ignored [%1$s]", call);
            return;
        }
        Timber.v("Call removed [%1$s]", call);
        // The termination path runs only for this screen's own call. Any other removal, or a
        // non-last removal of its own call, just redraws.
        if (call == null || !call.getId().equals(callId) || !handleCallTerminated(call)) {
            updateCallUi();
        }
    }

    @Override
    protected final void finishIfInactive() {
        if (callService != null) {
            callService.getService().hangupCall(callId);
        }
    }

    @Override
    protected final IntentFilter createPhoneStateFilter() {
        IntentFilter callFilter = super.createPhoneStateFilter();
        // The answer and reject actions are added on top of the base phone-state actions.
        callFilter.addAction("com.meldalio.joyn.call.intents.answer_incoming");
        callFilter.addAction("com.meldalio.joyn.call.intents.reject_incoming");
        return callFilter;
    }

    @Override
    protected final IntentFilter createCallShareFilter() {
        return new IntentFilter("com.meldalio.rcslib.core.calls.gsm.CallShareManager.show_incall_options");
    }

    @Override
    protected final PagerAdapter createPagerAdapter() {
        // Stored in a field because the other pager methods use it; it is built with the callId
        // known at creation time.
        pagerAdapter = new CallPagerAdapter(this.getSupportFragmentManager(),this,getPhoneNumber(), callId);
        return pagerAdapter;
    }

    @Override
    protected final void updatePages() {
        Timber.d("updatePagerAdapter [CallId: %s, PhoneNumber: %s]", callId, getPhoneNumber());
        pagerAdapter.setPhoneNumber(getPhoneNumber());
        // The call id is passed as the display name. All pages are cleared here and added back
        // later by resetPreCall and updateCallUi.
        pagerAdapter.setDisplayName(callId);
        pagerAdapter.clearPages();
        hidePageIndicator();
    }

    @Override
    protected final void createReceiver() {
        callStateReceiver = new DefaultDialerBroadcastReceiver(this);
    }

    @Override
    protected final void dismissOverlay() {
        // The composer stays on screen; only other overlays are dismissed.
        if (!isComposerShown()) {
            super.dismissOverlay();
        }
    }

    @Override
    public final boolean isCallOngoing() {
        // Reports true while unbound, so callers assume a call is ongoing; once bound, only an
        // active or dialing call counts.
        if (callService != null) {
            PhoneCall currentCall = getCurrentCall();
            return currentCall != null
                    && (currentCall.isActive() || currentCall.isDialing());
        }
        return true;
    }

    @Override
    public final void endCallIfNeeded() {
    }

    @Override
    public final void resetPreCall() {
        // Removing the extra stops a later re-handling of the intent from treating it as a precall
        // again.
        if (getIntent().hasExtra("precall")) {
            getIntent().removeExtra("precall");
        }
        // Add the call page when the call is ongoing or on hold, or when the call service is not bound
        if (isCallOngoing() || (callService != null && getCurrentCall() != null && getCurrentCall().isOnHold()) || callService == null) {
            pagerAdapter.addCallPage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from another activity clears the flag so onResume does not re-handle the
        // intent.
        ignoreFocusChange = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the decline dialog, a back press also closes the whole screen.
        if (finishOnBackPress) {
            finish();
        }
    }

    public final CallServiceBinder getCallService() {
        return callService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // When the device is unlocked and the keyguard is not secure, the keyguard is dismissed as
        // well. Otherwise the window only shows over the lock screen and turns the screen on.
        int displayFlags = !callState.isDeviceLocked() && !callState.isKeyguardSecure() ? (
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) : (
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(displayFlags);
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = null;
        if (sensorManager != null){
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (powerManager != null && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, PROXIMITY_WAKE_LOCK_TAG);
                // With reference counting off, a single release frees the lock however often it
                // was acquired.
                proximityWakeLock.setReferenceCounted(false);
            } else {
                Timber.w("Wake lock level for proximity screen OFF not supported");
            }
        }
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        headsetOrSpeakerActive = MediaUtils.isHeadsetConnected(audioManager) || speakerOn;
        // The callback reports audio device changes on the inherited handler.
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, handler);

        ViewStub stub = (ViewStub) findViewById(R.id.ab_flexible_image_bar_stub);
        if (stub != null) {
            topBar = (CallCommanderBarManager) stub.inflate();
            topBar.setListener(this.barListener);
        }

        serviceConnection = new DefaultDialerServiceConnection(this);

        Timber.v("Binding CallService");
        // Binds the app's own CallService class, not the rcslib CallService interface this
        // activity listens to.
        bindService(new Intent(this, com.meldalio.joyn.calls.CallService.class), serviceConnection, BIND_AUTO_CREATE);
        //Try to init the composer session.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getIntent().getIntExtra("precall", 0) == 1) {
            // Any failure in the session lookup is only logged, and the screen continues without
            // composer info.
            try {
                final CallSession session = callShareManager.findCallComposerSession(true);
                if (session != null) {
                    Timber.d("Retrieved call composer session {[sessionID=%s]}", session.getSessionId());
                    getLoaderManager().initLoader(
                            12,
                            null,
                            new ComposerLoaderCallbacks(CallCommanderDefaultDialerActivity.this, session.getSessionId()));
                } else {
                    Timber.d("No call composer session retrieved");
                }
            } catch (Exception e) {
                Timber.e(e, "Error retrieving call composer session");
            }
        }
        // The same listener receives both proximity and accelerometer events.
        if (proximitySensor != null) {
            sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (accelerometer != null){
            sensorManager.registerListener(sensorListener,accelerometer,SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onDestroy() {
        // Released and nulled so no later releaseWakeLock call touches it.
        if (proximityWakeLock != null) {
            proximityWakeLock.release();
            proximityWakeLock = null;
        }
        sensorManager.unregisterListener(sensorListener);
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
        if (topBar != null) {
            topBar.detach();
        }
        if (fullscreenBar != null) {
            fullscreenBar.detach();
        }
        if (callService != null) {
            callService.getService().removeListener(this);
        }
        // unbindService throws IllegalArgumentException when this connection is not bound, which
        // is only logged.
        try {
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            Timber.d("Service connection not registered");
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread and handled the same way as the loader result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPreCallInfoUpdate(CallComposerRequest request) {
        Timber.v("Received call composer info update [info=%1$s; number=%2$s]", request.getInfo(), request.getNumber());
        onCallComposerInfo(request.getInfo());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs once: records whether the window lacked focus at the first pause.
        if (firstPause) {
            ignoreFocusChange = !hasWindowFocus();
            firstPause = false;
            Timber.v("Has focus: %1$s", !ignoreFocusChange);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-handles the current intent once with true, then always redraws.
        if (ignoreFocusChange) {
            Timber.v("Reload intent");
            ignoreFocusChange = false;
            handleIntent(getIntent(), true);
        }
        updateCallUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The proximity wake lock is not kept once the screen is no longer visible.
        releaseWakeLock();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // If the window gets focused, the call is not empty and call service
        // is bound, the intent is already set and valid
        if (hasFocus && !StringUtils2.isBlank(callId) && callService != null) {
            updateCallUi();
        }
    }

    @Override
    protected final void updateCallNotification() {
        updateStateLabel(getCurrentCall());
    }

}
