/*
 * Hosts the in-call screen: a pager of shared media pages with a dot indicator, plus an overlay
 * area that slides over the main content to show invitation, pre-call and content-share dialogs.
 * Intents and activity results choose which DialogFragment to show. showOverlayFragment and
 * dismissOverlay store that choice in OverlayShowTask and post the show or hide task on the
 * handler. Those tasks animate mainContent and overlayContent horizontally, each by the overlay's
 * width. The pending fragment in OverlayShowTask is shared state: a null clears it, and a request
 * of the same class is ignored. The injected call state decides the window flags, the notification
 * timer and whether the activity finishes, and one receiver listens for phone-state and call-share
 * broadcasts from onCreate to onDestroy.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.AppUtils;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ActivityLaunchParams;
import com.meldalio.joyn.calls.incall.ui.InCallCallback;
import com.meldalio.joyn.calls.incall.ui.InCallOption;
import com.meldalio.joyn.calls.incall.ui.adapters.SharedMediaPagerAdapter;
import com.meldalio.joyn.calls.incall.ui.fragments.AcceptOverlayFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.CallOverlayListener;
import com.meldalio.joyn.calls.incall.ui.fragments.DeclineCallDialogFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.FileTransferAcceptFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.ImageShareAcceptFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.IncomingSharedMapFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.InCallContentShareFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.InCallFileFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.InCallImageFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.InCallVideoFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.LocationAcceptFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.LocationShareReceivedFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.SharedSketchAcceptDialogFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.VideoShareAcceptFragment;
import com.meldalio.joyn.calls.precall.ui.fragments.PreCallFragment;
import com.meldalio.joyn.camera.ui.activities.CameraPreviewActivity;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.notifications.NotificationHelper;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.calls.gsm.CallShareManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.files.FileUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;
import timber.log.Timber;

/**
 * In call main activity.
 * Provides possibilities to manage current call.
 */
public class CallCommanderActivity extends BaseCallActivity implements ViewPager.OnPageChangeListener, AcceptOverlayFragment.Listener, CallOverlayListener, InCallCallback {

    /**
     * One receiver instance is registered twice in onCreate: with the local broadcast manager for
     * the call-share filter, and system-wide for the phone-state filter. onDestroy unregisters
     * both.
     */
    protected BroadcastReceiver callStateReceiver;

    @BindView(R.id.call_commander_content_view_pager)
    ViewPager pager;
    @BindView(R.id.call_commander_content_page_indicator)
    LinearLayout pagerIndicator;
    @BindView(R.id.call_commander_content_main)
    View mainContent;
    @BindView(R.id.call_commander_content_overlay_container)
    View overlayContent;

    /**
     * These single instances are reused so that handler.removeCallbacks can cancel a pending post
     * of the same task; the show task also holds the currently requested overlay fragment.
     */
    private OverlayShowTask showOverlayTask = new OverlayShowTask();
    private OverlayHideTask hideOverlayTask = new OverlayHideTask();

    /**
     * Set when dismissOverlay starts a hide. Together with the queued message whose what is 1, it
     * keeps back-to-back dismiss calls from posting a second hide.
     */
    protected AtomicBoolean overlayDismissing = new AtomicBoolean(false);
    
    /**
     * Set when a dismiss arrives while the activity is not visible and active; onResumeFragments
     * replays the dismiss and then clears it.
     */
    private boolean overlayDismissPostponed;

    /**
     * Created with the activity, so it posts onto the thread that built it. onDestroy drops every
     * pending task and message and then nulls it.
     */
    protected Handler handler = new Handler();

    protected CallStateController callState;
    protected CallShareManager callShareManager;

    /**
     * SINGLE_TOP together with CLEAR_TOP routes the intent to an existing instance through
     * onNewIntent instead of stacking a second one. NEW_TASK allows starting it from a context
     * that is not an activity.
     */
    public static Intent createIntent(@NonNull final Context context) {
        Intent intent = new Intent(context, CallCommanderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Creates an intent that shows the pre-call setup.
     *
     * @param context
     * @param callInfo an optional call setup info, can be null
     * @param imagePath an optional picture status, can be null
     */
    public static Intent createPreCallIntent(@NonNull final Context context, @Nullable final EnrichedCallLog.CallComposer.Info callInfo, @Nullable final String imagePath) {
        // The "precall" extra selects the pre-call branch of handleIntent; resetPreCall removes it
        // again.
        Intent intent = CallCommanderActivity.createIntent(context);
        intent.putExtra("precall", 1);
        intent.putExtra("com.meldalio.joyn.PreCallFragment.info", callInfo);
        intent.putExtra("com.meldalio.joyn.PreCallFragment.picture_status", imagePath);
        return intent;
    }

    public static Intent createOptionIntent(@NonNull final Context context, @NonNull final InCallOption option) {
        Intent intent = CallCommanderActivity.createIntent(context);
        // handleIntent turns this header id back into an InCallOption with fromHeaderId to choose
        // the invitation dialog.
        intent.putExtra("in_call_option_id", option.getHeaderId());
        return intent;
    }

    @Override
    protected final void inflateContent(LayoutInflater inflater, FrameLayout parentView) {

        // The content is inflated without attaching so it can be added with custom params; index 0
        // puts it below every view already in parentView.
        View contentView = inflater.inflate(R.layout.call_commander_content, parentView, false);
        ButterKnife.bind(this, contentView);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A -1 dp margin on the left, right and bottom stretches the content one dp past those
        // parent edges; the top margin stays zero.
        int margin = ViewUtils.dpToPx(this, -1.0F);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = margin;

        parentView.addView(contentView, 0, params);

        pager.setAdapter(createPagerAdapter());
        pager.addOnPageChangeListener(this);
        // The pager opens on its last page, for example index 2 of a 3-page adapter, and the
        // indicator is drawn to match.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        updatePageLayout(pager.getCurrentItem());

        final FloatingActionButton fab = getFloatingButton();
        if (fab != null) {
            // When the call can be ended, the button ends it; otherwise it becomes a close icon
            // with a listener that only closes the screen.
            boolean canEndCall = CallHelper.canEndCall(this);
            if (canEndCall) {
                fab.setOnClickListener(new CallEndClickListener(this));
            } else {
                fab.setImageResource(R.drawable.ic_close);
                fab.setOnClickListener(new CallFinishClickListener(this));
            }
        }
    }

    /**
     * Finishes only when CallHelper.endCall returns true; on false the activity stays open.
     */
    protected void finishIfInactive() {
        if (CallHelper.endCall(this)) {
            finish();
        }
    }

    /**
     * Create phone state receiver filter.
     *
     * @return intent filter
     */
    protected IntentFilter createPhoneStateFilter() {
        return new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    /**
     * Create filter to handle in call options.
     *
     * @return intent filter
     */
    protected IntentFilter createCallShareFilter() {
        // Both actions arrive through LocalBroadcastManager (see onCreate), not as system
        // broadcasts.
        IntentFilter filter = new IntentFilter("PHONE_STATE_ON_HOLD");
        filter.addAction("com.meldalio.rcslib.core.calls.gsm.CallShareManager.show_incall_options");
        return filter;
    }

    /**
     * Create a phone state changes receiver.
     */
    protected void createReceiver() {
        callStateReceiver = new CallCommanderPhoneStateReceiver(this);
    }

    /**
     * Create a new pager adapter for in call medias pages.
     *
     * @return shared media pager adapter
     */
    protected PagerAdapter createPagerAdapter() {
        return new SharedMediaPagerAdapter(getSupportFragmentManager(), this, getPhoneNumber());
    }

    /**
     * Update content with current medias.
     */
    protected void updatePages() {
        ((SharedMediaPagerAdapter) pager.getAdapter()).setPhoneNumber(getPhoneNumber());
        // The number is set first because selectLastPage immediately asks the adapter to refresh
        // its shared media.
        selectLastPage();
    }

    /**
     * Select last page in the view pager and refresh shares.
     */
    protected final void selectLastPage() {
        // A page is selected only when updateSharedMedia returns true; on false the pager and
        // indicator are left as they were. An empty adapter hides the indicator instead of
        // selecting index -1.
        SharedMediaPagerAdapter sharedAdapter = (SharedMediaPagerAdapter) pager.getAdapter();
        boolean sharesUptodate = sharedAdapter.updateSharedMedia();
        if (sharesUptodate) {
            if (sharedAdapter.getCount() > 0) {
                pager.setCurrentItem(sharedAdapter.getCount() - 1);
                updatePageLayout(pager.getCurrentItem());
            } else {
                hidePageIndicator();
            }
        }
    }

    /**
     * Hide page indicator.
     */
    protected final void hidePageIndicator() {
        pagerIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Update page layout and page indicator views if necessary.
     *
     * @param position new page position
     */
    private void updatePageLayout(int position) {
        int count = pager.getAdapter().getCount();
        int indicatorsCount = pagerIndicator.getChildCount();
        Timber.d("Set page indicator [index: %1$s; pagesCount: %2$s; indicatorsCount: %3$s]", position, count, indicatorsCount);

        // A single page needs no dots. With zero pages this branch is skipped, so the old dots are
        // removed and an empty indicator is made visible.
        if (count == 1) {
            hidePageIndicator();
        } else {

            int padding = ViewUtils.dpToPx(this, 5.0F);
            // The dots are rebuilt from scratch on every call so their number always equals the
            // page count; for example, 4 pages give 4 ImageViews with 5 dp of side padding.
            pagerIndicator.removeAllViews();
            for (int i = 0; i < count; i++) {
                ImageView indicator = new ImageView(this);
                indicator.setPadding(padding, 0, padding, 0);
                pagerIndicator.addView(indicator);
            }
            // Each dot's drawable is resolved from a theme attribute: the selected page gets the
            // "In" attribute and every other page gets "Out". For count 3 and position 1, the
            // middle dot is highlighted; a position at or beyond count leaves every dot without an
            // image.
            if (position < count) {
                for (int i = 0; i < count; i++) {
                    ImageView indicator = (ImageView) pagerIndicator.getChildAt(i);
                    TypedValue attribute = new TypedValue();
                    getTheme().resolveAttribute(i == position ? R.attr.customCallCommanderPagerIndicatorIn :
                            R.attr.customCallCommanderPagerIndicatorOut, attribute, true);
                    indicator.setImageResource(attribute.resourceId);
                }
            }

            ViewUtils.setVisibilityIfChanged(pagerIndicator, View.VISIBLE);

        }
    }

    @Override
    public final void onCallEnded() {
        dismissOverlay();
    }

    @Override
    public final void onOverlayClosed() {
        dismissOverlay();
    }

    protected void dismissOverlay() {
        // Nothing happens when the overlay is not showing.
        if (overlayContent.getVisibility() == View.VISIBLE) {
            // Dismissing is deferred while the activity is not visible and active; the request is
            // remembered and replayed from onResumeFragments.
            if (!isVisibleAndActive()) {
                Timber.v("Activity not active: postpone overlay fragment dismiss");
                overlayDismissPostponed = true;
                return;
            }

            // A slide-in that is still running is cancelled so it cannot finish after the
            // slide-out has started.
            if (showOverlayTask.isAnimationRunning()) {
                showOverlayTask.cancelAnimation();
            }
            // Skipped only when a dismiss is already under way and its message (what 1) is still
            // queued. Once that message has run, hasMessages(1) is false, so a new dismiss goes
            // through even if the flag is still set.
            if (!overlayDismissing.get() || !handler.hasMessages(1)) {
                overlayDismissing.set(true);
                handler.removeCallbacks(hideOverlayTask);
                // The order matters: the pages are refreshed, the pending fragment is cleared so
                // an already-queued show task finds null and returns, and the queued show is
                // removed before the hide is posted.
                selectLastPage();
                showOverlayTask.replaceFragment(null);
                handler.removeCallbacks(showOverlayTask);
                Timber.v("Dismiss overlay fragment");
                // Sent as a Message with what 1 rather than through post, so the check above can
                // find it with hasMessages(1); the hide Runnable is still what runs.
                Message message = Message.obtain(handler, hideOverlayTask);
                message.what = 1;
                message.sendToTarget();
            }
        }
    }

    protected void updateCallNotification() {
        String title = null;
        long endDelay = 0;

        // Three cases reach setCallTimer. A ringing call passes the ringing title and a delay of
        // 0. An active or outgoing call passes no title and the controller's end delay. Any other
        // state passes the call-ended title and 0.
        if (callState.isIncoming()) {
            title = getString(R.string.call_notification_title_ringing);
        } else if (callState.isActive() || callState.isOutgoing()) {
            endDelay = callState.getEndDelay();
        } else {
            title = getString(R.string.call_notification_title_call_ended);
        }

        setCallTimer(title, endDelay);
    }

    protected final void showOverlayFragment(DialogFragment newFragment) {
        // A running slide-out is stopped first so the overlay does not keep moving away while the
        // new one slides in.
        if (hideOverlayTask.isAnimationRunning()) {
            hideOverlayTask.cancelAnimation();
        }
        // replaceFragment returns false when a fragment of the same class is already pending. The
        // new instance is then dropped and nothing is posted, so a second image invitation keeps
        // the first dialog. Otherwise a queued hide is cancelled and the show task is posted.
        if (showOverlayTask.replaceFragment(newFragment)) {
            Timber.v("Show overlay fragment [class: %1$s]", newFragment.getClass());
            handler.removeCallbacks(hideOverlayTask);

            handler.post(showOverlayTask);
        } else {
            Timber.v("Recycle overlay fragment [class: %1$s]", newFragment.getClass());
        }
    }

    private void showContentShareFragment(InCallContentShareFragment fragment) {
        final FloatingActionButton fab = getFloatingButton();
        // The center-button task is queued on the floating button, then the content fragment takes
        // over the overlay.
        fab.post(new CallCommanderCenterButtonTask(this));
        showOverlayFragment(fragment);
    }

    @Override
    public final void onShareAccepted(final int fileTypeCode, final String sharingId, final int shareMessageId) {
        // Codes 0 and 5 open the image fragment (they differ in the boolean), 2 the location
        // fragment, 6 video and 7 file, all as overlays. Codes 1 (video share), 3 (map) and 4
        // (sketch) open their own activity, so the overlay is dismissed first. Any other code is
        // only logged.
        switch (fileTypeCode) {
            case 0:
                showContentShareFragment(InCallImageFragment.newInstance(getPhoneNumber(), sharingId, false));
                break;
            case 1:
                dismissOverlay();
                startActivity(VideoShareActivity.createIncomingIntent(this, getPhoneNumber(), sharingId, shareMessageId));
                break;
            case 2:
                showContentShareFragment(LocationShareReceivedFragment.newInstance(getPhoneNumber(), sharingId));
                break;
            case 3:
                dismissOverlay();
                InCallMapActivity.startIncoming(this, getPhoneNumber(), sharingId, shareMessageId);
                break;
            case 4:
                dismissOverlay();
                startActivity(SharedSketchActivity.createSessionIntent(this, getPhoneNumber(), sharingId, shareMessageId));
                break;
            case 5:
                showContentShareFragment(InCallImageFragment.newInstance(getPhoneNumber(), sharingId, true));
                break;
            case 6:
                showContentShareFragment(InCallVideoFragment.newInstanceForSession(getPhoneNumber(), sharingId));
                break;
            case 7:
                showContentShareFragment(InCallFileFragment.newIncomingInstance(getPhoneNumber(), sharingId));
                break;
            default:
                Timber.e("Accepting of %1$s not yet implemented", fileTypeCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results from the camera (0), a file chooser (1), a drawing (2) and the image
        // preview started below (3); any result other than RESULT_OK is ignored.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // The camera reply's action tells a picture from a video; any other action is logged
            // and dropped.
            if (TextUtils.equals("action_camera_picture", data.getAction())) {
                String imagePath = ImageUtils.getImagePath(data.getData(), data, getActivity());
                showOverlayFragment(InCallImageFragment.newInstance(getPhoneNumber(), imagePath));
            } else if (TextUtils.equals("action_camera_video", data.getAction())) {
                String videoPath = FilePathUtils.getFilePathFromUri(data.getData(), this);
                showOverlayFragment(InCallVideoFragment.newInstance(getPhoneNumber(), videoPath));
            } else {
                Timber.d("Unknown result action %1$s", data.getAction());
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Without the write storage permission, the selection is dropped with only a log entry
            // and no toast.
            if (!AppUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Timber.e("Can't send file, don't have WRITE_EXTERNAL_STORAGE permission");
                return;
            }
            String filename = FilePathUtils.getFilePathFromUri(data.getData(), this);

            if (StringUtils2.isBlank(filename)) {
                Toast.makeText(getApplicationContext(), R.string.transfer_selection_error_no_file_selected, Toast.LENGTH_LONG).show();
            } else if (!FileUtils2.isNonEmptyFile(filename)) {
                Toast.makeText(getApplicationContext(),
                        R.string.transfer_selection_could_not_sent_this_kind_of_resource, Toast.LENGTH_LONG).show();
                Timber.w("File size is zero or is a cloud file: %1$s", filename);
            } else {
                MimeType mimeType = MimeType.fromUrl(filename);
                // Images go through the preview first (GIFs via newIntent, others via
                // newImageIntent) and come back as request 3; videos and other files go straight
                // to their overlay fragment.
                if (mimeType.isImage()) {
                    Uri uri = Uri.parse(filename);
                    Intent previewIntent = mimeType.isGif() ? CameraPreviewActivity.newIntent(this, uri) : CameraPreviewActivity.newImageIntent(this, uri);
                    startActivityForResult(previewIntent, 3);
                } else if (mimeType.isVideo()) {
                    showOverlayFragment(InCallVideoFragment.newInstance(getPhoneNumber(), filename));
                } else {
                    showOverlayFragment(InCallFileFragment.newInstance(getPhoneNumber(), filename));
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            final String filename = data.getStringExtra("fileName");
            // The drawing is shown only if the named file is non-empty and its MIME type is an
            // image; otherwise the drawing error toast appears.
            if (FileUtils2.isNonEmptyFile(filename) && MimeType.fromUrl(filename).isImage()) {
                showOverlayFragment(InCallImageFragment.newInstance(getPhoneNumber(), filename));
            } else {
                Timber.d("Unexpected drawing error: %1$s | %2$s", filename, MimeType.fromUrl(filename));
                Toast.makeText(getApplicationContext(), R.string.share_call_drawing_error, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // The preview returns its URI as data, which is converted to a path for the image
            // fragment.
            String filename = FilePathUtils.getFilePathFromUri(data.getData(), this);
            showOverlayFragment(InCallImageFragment.newInstance(getPhoneNumber(), filename));
        }
    }

    @Override
    public void onBackPressed() {
        // The same event as in onStop is posted before leaving.
        EventBus.getDefault().post(new ActivityLaunchParams(this, true));

        Fragment overlayFragment = getSupportFragmentManager().findFragmentByTag("overlay_dialog");
        // Leaving from the pre-call overlay makes the share manager refresh the call setup info
        // before the default back handling runs.
        if (overlayFragment instanceof PreCallFragment) {
            callShareManager.refreshCallSetupInfo();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // callState is read a few lines below and nothing in this class assigns it, so the
        // injection has to run first.
        RcsApplication.getRcsComponent().inject(this);

        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

        // Show-when-locked and turn-screen-on are always set; the keyguard is dismissed only when
        // the call is neither idle nor incoming.
        if (!callState.isIdle() && !callState.isIncoming()) {
            flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        }

        getWindow().addFlags(flags);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        createReceiver();
        // The receiver is created before it is registered; the same object is registered locally
        // for call-share actions and system-wide for phone-state changes.
        LocalBroadcastManager.getInstance(this).registerReceiver(callStateReceiver, createCallShareFilter());
        registerReceiver(callStateReceiver, createPhoneStateFilter());

        // On a fresh start the intent's overlay extras are acted on; after recreation from saved
        // state only the pages are refreshed.
        handleIntent(getIntent(), (savedInstanceState == null));
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removes every pending show and hide task and message so none of them runs against a
            // destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (callStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callStateReceiver);
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is only logged.
            try {
                unregisterReceiver(callStateReceiver);
            } catch(IllegalArgumentException iae) {
                Timber.d("Receiver not registered");
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because the pre-call branch of handleIntent and resetPreCall read
        // getIntent(). loadPhoneNumber runs before handleIntent because updatePages reads the
        // phone number.
        setIntent(intent);
        loadPhoneNumber();
        // A new intent always counts as unread, so its extras are acted on.
        handleIntent(intent, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item closes the screen and is reported as handled.
        finish();
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Redraws the dots for the newly selected page.
        updatePageLayout(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume posts the event with a byte argument, while onStop and onBackPressed post it
        // with true.
        EventBus.getDefault().post(new ActivityLaunchParams(this, (byte) 0));
        checkMandatoryPermissions();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Resume call overlay window dismiss if needed
        if (overlayDismissPostponed) {
            Timber.d("Fragment dismiss postponed: dismiss overlay");
            dismissOverlay();
            overlayDismissPostponed = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().post(new ActivityLaunchParams(this, true));
    }
    
    /**
     * Handle intent.
     *
     * @param intent intent
     * @param unreadInvitation true to show the overlay requested by the intent extras
     */
    protected final void handleIntent(final Intent intent, boolean unreadInvitation) {
        Timber.v("Handle new intent [showOverlay: %s]: %s", unreadInvitation, intent);

        // The pages are refreshed for every intent, even when the overlay handling below is
        // skipped.
        updatePages();
        // A decline dialog that is pending and already added stays on screen, and the intent does
        // not replace it.
        if (showOverlayTask.isRejectFragmentShown()) {
            Timber.d("Resume reject call fragment");
            return;
        }

        if (unreadInvitation) {
            if (intent.hasExtra("in_call_option_id")) {
                // An id that matches none of the branches below is only logged, and nothing is
                // shown.
                InCallOption option = InCallOption.fromHeaderId(intent.getIntExtra("in_call_option_id", -1));
                DialogFragment fragment = null;
                if (InCallOption.IMAGE == option) {
                    Timber.d("Received image share invitation.");
                    // The invitation details come from the intent's extras; a missing size
                    // defaults to 0.
                    fragment = ImageShareAcceptFragment.newInstance(intent.getStringExtra("phoneNumber"),
                            intent.getStringExtra("sessionId"),
                            intent.getStringExtra("fileName"),
                            intent.getLongExtra("fileSize", 0), intent.getByteArrayExtra("thumbName"));
                } else if (InCallOption.VIDEO == option) {
                    Timber.d("Received video share invitation.");
                    fragment = VideoShareAcceptFragment.newInstance(intent.getStringExtra("phoneNumber"),
                            intent.getStringExtra("sessionId"));
                } else if (InCallOption.LOCATION == option) {
                    Timber.d("Received location share invitation.");
                    fragment = LocationAcceptFragment.newInstance(intent.getStringExtra("phoneNumber"),
                            intent.getStringExtra("sessionId"));
                } else if (InCallOption.MAP == option) {
                    Timber.d("Received shared map invitation.");
                    fragment = IncomingSharedMapFragment.newInstance(intent.getStringExtra("phoneNumber"),
                            intent.getStringExtra("sessionId"));
                } else if (InCallOption.SKETCH == option) {
                    Timber.d("Received shared sketch invitation.");
                    fragment = SharedSketchAcceptDialogFragment.newInstance(intent.getStringExtra("phoneNumber"),
                            intent.getStringExtra("sessionId"));
                } else if (InCallOption.FILE == option) {
                    Timber.d("Received file transfer invitation.");
                    // With auto-accept on, no dialog is shown: the MIME type is turned into a
                    // share type code and the share is accepted directly with a fixed share
                    // message id.
                    boolean autoAccept = RcsSettings.getInstance().isFileTransferAutoAcceptEnabled();
                    if (autoAccept) {
                        onShareAccepted(FileTransferAcceptFragment.getFileTypeCode(intent.getStringExtra("fileMimeType")),
                                intent.getStringExtra("sessionId"), 93);
                    } else {
                        fragment = FileTransferAcceptFragment.newInstance(intent.getStringExtra("phoneNumber"),
                                intent.getStringExtra("sessionId"),
                                intent.getStringExtra("fileName"),
                                intent.getLongExtra("fileSize", 0),
                                intent.getStringExtra("fileMimeType"),
                                intent.getByteArrayExtra("thumbName"));
                    }
                } else {
                    Timber.d("Received invalid in-call invitation option: %1s", option);
                }

                // The sound plays only when a dialog was built and the preference allows it; an
                // auto-accepted file plays none.
                if (fragment != null) {
                    showOverlayFragment(fragment);
                    if(JoynPreferences.isInCallNotificationSoundEnabled(getApplicationContext())){
                        NotificationHelper.playNotificationSound(getApplicationContext());
                    }
                }

            } else if (intent.hasExtra("precall")) {
                // This reads getIntent(), which is the same object as intent in both callers:
                // onCreate passes getIntent(), and onNewIntent calls setIntent first.
                EnrichedCallLog.CallComposer.Info info = getIntent().getParcelableExtra("com.meldalio.joyn.PreCallFragment.info");
                if (info == null) {
                    Timber.d("Provided pre-call info is not valid: try to get it from database");
                    // When the extra is absent, the current composer info is loaded and written
                    // back into the intent, so a later pass over the same intent reuses it.
                    info = callShareManager.getCurrentCallComposerInfo();
                    intent.putExtra("com.meldalio.joyn.PreCallFragment.info", info);
                }

                if (info == null) {
                    Timber.d("Provided pre-call info is not valid: call composer info is empty");
                    // Without info, an outgoing call shows no pre-call overlay; in every other
                    // state the fragment is created with null info.
                    if (callState.isOutgoing()) {
                        return;
                    }
                }
                Timber.d("Show pre-call fragment with %1s", info);
                PreCallFragment fragment = PreCallFragment.newInstance(info, intent.getStringExtra("com.meldalio.joyn.PreCallFragment.picture_status"));
                showOverlayFragment(fragment);
            } else {
                // No option or pre-call extra: dismiss overlay
                Timber.d("No extra found in the given intent: dismiss overlay");
                dismissOverlay();
            }
        }
    }

    public boolean isCallOngoing() {
        // True while the call state is neither idle nor on hold.
        return !callState.isIdle() && !callState.isOnHold();
    }

    /**
     * Finish call commander activity if the call is on hold.
     */
    public void endCallIfNeeded() {
        // Does nothing unless the call is on hold; the last page is selected before finishing.
        if (callState.isOnHold()) {
            selectLastPage();
            finish();
        }
    }

    /**
     * Reset last page and remove PreCall extra from the intent.
     */
    public void resetPreCall() {
        // Removing the extra stops a later handleIntent of the same intent from showing the
        // pre-call overlay again.
        if (getIntent().hasExtra("precall")) {
            getIntent().removeExtra("precall");
        }
        selectLastPage();
    }

    /**
     * Holds the overlay fragment requested last and, when run from the handler, slides the overlay
     * in. dismissOverlay clears pendingFragment, so an already-posted run finds null and does
     * nothing. The AnimatorSet is replaced on each slide, so cancelAnimation and
     * isAnimationRunning always act on the latest animation.
     */
    final class OverlayShowTask implements Runnable {

        final CallCommanderActivity activity = CallCommanderActivity.this;

        /**
         * The overlay requested last; null means no overlay is requested.
         */
        DialogFragment pendingFragment;
        private AnimatorSet animatorSet = new AnimatorSet();

        final boolean isRejectFragmentShown() {
            // True only for a decline dialog that is already added; one that is pending but not
            // yet added returns false.
            return pendingFragment != null && pendingFragment instanceof DeclineCallDialogFragment && pendingFragment.isAdded();
        }

        final boolean replaceFragment(final DialogFragment fragment) {
            // Compare classes - if they match - fragment is same
            if (pendingFragment == null || fragment == null || pendingFragment.getClass() != fragment.getClass()) {
                Timber.d("Replace current fragment [%s]", pendingFragment != null ? pendingFragment.getClass() : "empty");
                // A null on either side always counts as a replacement, so replaceFragment(null)
                // clears the slot. For example, a pending ImageShareAcceptFragment followed by a
                // LocationAcceptFragment is replaced, while two ImageShareAcceptFragments in a row
                // are not.
                pendingFragment = fragment;
                return true;
            }
            return false;
        }

        final void cancelAnimation() {
            animatorSet.cancel();
        }

        final boolean isAnimationRunning() {
            return animatorSet.isRunning();
        }

        @Override
        public final void run() {
            if (pendingFragment == null) {
                return;
            }
            // A width of zero means the overlay has not been laid out yet, so there is no slide
            // distance. Making it visible triggers a layout, and the global layout listener is
            // registered to act once a width exists.
            if (overlayContent.getWidth() == 0) {
                overlayContent.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new CallCommanderLayoutListener(this));
                overlayContent.setVisibility(View.VISIBLE);
            } else {
                // Both views move by the overlay's width in the same direction. With a width of
                // 1080 px, the main content goes from 0 to 1080 and the overlay from -1080 to 0,
                // so the overlay pushes in from the left.
                ObjectAnimator slideCallHomeScreenOut = ObjectAnimator.ofFloat(mainContent, View.TRANSLATION_X,
                        0.0f, overlayContent.getWidth());
                ObjectAnimator slideAcceptOverlayIn = ObjectAnimator.ofFloat(overlayContent, View.TRANSLATION_X,
                        -overlayContent.getWidth(), 0.0f);
                animatorSet = new AnimatorSet();
                animatorSet.addListener(new CallCommanderOverlayShowListener(this));
                animatorSet.playTogether(slideCallHomeScreenOut, slideAcceptOverlayIn);
                animatorSet.start();
                // The notification is refreshed only in this branch, once the slide has started,
                // and not while waiting for layout.
                updateCallNotification();
            }
        }
    }

    /**
     * The reverse of the show slide, run from the message that dismissOverlay sends. It holds no
     * fragment and only animates the two views back, with its own AnimatorSet replaced on each
     * run.
     */
    final class OverlayHideTask implements Runnable {

        final CallCommanderActivity activity = CallCommanderActivity.this;

        private AnimatorSet animatorSet = new AnimatorSet();

        final void cancelAnimation() {
            animatorSet.cancel();
        }

        final boolean isAnimationRunning() {
            return animatorSet.isRunning();
        }

        @Override
        public final void run() {
            // With a width of 1080 px, the overlay goes from 0 to -1080 and the main content from
            // 1080 to 0, which is the show slide in reverse.
            ObjectAnimator hideAcceptOverlay = ObjectAnimator.ofFloat(overlayContent, View.TRANSLATION_X,
                    0.0f, -overlayContent.getWidth());
            ObjectAnimator showCallHomeScreen = ObjectAnimator.ofFloat(mainContent, View.TRANSLATION_X,
                    overlayContent.getWidth(), 0.0f);
            animatorSet = new AnimatorSet();
            animatorSet.addListener(new CallCommanderOverlayHideListener(this));
            animatorSet.playTogether(hideAcceptOverlay, showCallHomeScreen);
            animatorSet.start();
            // The floating button is animated back to zero horizontal offset along with the
            // content.
            getFloatingButton().animate().translationX(0.0f);
            updateCallNotification();
        }
    }
}
