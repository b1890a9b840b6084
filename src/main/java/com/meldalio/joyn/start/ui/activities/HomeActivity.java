/*
 * Runs the home screen: a pager of call log, contact list and chat history tabs, mirrored by a
 * bottom navigation bar, plus a side drawer whose entries either switch tabs or open settings and
 * info screens. Static factories build intents with boolean extras, and handleIntent reads them at
 * creation and on each new intent to pick a tab, open a video screen or show terms. Tab changes go
 * through selectTab and syncBottomNavigation, which keep the pager page, the checked bottom item
 * and the floating button or menu in step. onResume registers for event-bus events that refresh
 * the UI or show terms, and onPause unregisters. DrawerAdapter keeps one static full item list and
 * a filtered copy per instance, rebuilt by filterItems on each refresh.
 */
package com.meldalio.joyn.start.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.SupportMapFragment;
import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.history.ui.fragments.CallLogFragment;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.BackPressListener;
import com.meldalio.joyn.common.ui.VisibilityListener;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.behaviors.FloatingBehavior;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.common.ui.dialogs.RatingDialog;
import com.meldalio.joyn.common.ui.widget.CustomViewPager;
import com.meldalio.joyn.common.ui.widget.ItemChecker;
import com.meldalio.joyn.common.ui.widget.TabPagerAdapter;
import com.meldalio.joyn.common.ui.widget.floating.FloatingMenu;
import com.meldalio.joyn.contacts.contactlist.ui.fragments.ContactListFragment;
import com.meldalio.joyn.ipcall.IpCallIntents;
import com.meldalio.joyn.ipcall.IpCallSession;
import com.meldalio.joyn.ipcall.ui.activities.VideoCallHistoryActivity;
import com.meldalio.joyn.messaging.chat.ui.activities.ConvergentMessagingIntegrationActivity;
import com.meldalio.joyn.messaging.history.ui.fragments.HistoryFragment;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.joyn.preferences.ui.activities.PersonalizationPreferencesActivity;
import com.meldalio.joyn.preferences.ui.activities.PreferencesActivity;
import com.meldalio.joyn.preferences.ui.activities.PrivacyPreferencesActivity;
import com.meldalio.joyn.start.ui.fragments.NavigationDrawerFragment;
import com.meldalio.joyn.start.ui.layout.StartLayoutHook;
import com.meldalio.joyn.terms.TermsHelper;
import com.meldalio.joyn.webaccess.ui.activities.WebAccessActivity;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.settings.TimestampedName;
import com.meldalio.rcslib.core.request.Request;
import com.meldalio.rcslib.utils.ViewUtils;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * show and hide come from VisibilityListener and switch the bottom bar, pager swiping and drawer
 * lock together; isChecked comes from ItemChecker; onNavigationDrawerItemSelected answers the
 * drawer fragment.
 */
public class HomeActivity extends CustomABActivity implements VisibilityListener, ItemChecker,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;

    @BindView(R.id.bottom_navigation)
    BottomNavigationView bottomNavigation;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.fam)
    FloatingMenu fam;

    @BindView(R.id.fam_overlay)
    View famOverlay;

    @BindView(R.id.navigation_drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.viewpager)
    CustomViewPager viewPager;

    /**
     * These three fields have no ButterKnife binding and nothing in this class assigns them except
     * possibly the inject call at the start of onCreate; layoutProvider is read by
     * getContentViewId and ipCallSession by handleIntent, so both must be set before those run.
     */
    StartLayoutHook layoutProvider;
    IpCallSession ipCallSession;
    ChatNotificationManager notificationManager;

    NavigationDrawerFragment navigationDrawer;
    MessagingApi messagingApi;
    protected Unbinder unbinder;

    private ActionBarDrawerToggle drawerToggle;

    private TabPagerAdapter pagerAdapter;

    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; syncBottomNavigation finishes
     * it when the tab changes, so a selection never carries over to another tab.
     */
    private ActionMode actionMode;

    /**
     * Created and attached to the views' CoordinatorLayout params in onCreate; each stays null
     * until then, which setFloatingVisible checks for.
     */
    private FloatingBehavior bottomNavigationBehavior, fabBehavior, famBehavior;
    /**
     * Handed to the drawer fragment in onCreate and refiltered on every refreshUi, so the drawer
     * entries follow the current SIM and web-access state.
     */
    final DrawerAdapter drawerAdapter = new DrawerAdapter();
    /**
     * Shown at most once per creation and dismissed and cleared in onDestroy so the dialog's
     * window does not outlive the activity.
     */
    Dialog endOfLifeDialog;
    /**
     * Kept so showRatingDialog can tell whether a rating dialog is already on screen and skip
     * building a second one.
     */
    private Dialog ratingDialog;

    /**
     * With CLEAR_TOP plus SINGLE_TOP, an instance already in the task has the activities above it
     * removed and receives the intent through onNewIntent instead of being recreated, so
     * handleIntent still sees the extras.
     */
    private static Intent createBaseIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static void launch(Context context) {
        context.startActivity(createBaseIntent(context));
    }

    /**
     * The extra selects the calls tab in handleIntent and lets onStart show the calls tutorial.
     */
    public static void openCallsHome(Context context) {
        Intent intent = createBaseIntent(context);
        intent.putExtra("fromCallsHome", true);
        context.startActivity(intent);
    }

    /**
     * The extra selects the chats tab in handleIntent and lets onStart show the messaging
     * tutorial.
     */
    public static void openMessagingHome(Context context) {
        Intent intent = createBaseIntent(context);
        intent.putExtra("fromMessagingHome", true);
        context.startActivity(intent);
    }

    /**
     * This extra selects no tab; handleIntent starts either the running call screen or the video
     * call history on top of the home screen.
     */
    public static void openVideoHome(Context context) {
        Intent intent = createBaseIntent(context);
        intent.putExtra("fromVideoHome", true);
        context.startActivity(intent);
    }

    /**
     * fromNotification stops onCreate from showing the rating dialog, and fromCallsHome opens the
     * calls tab.
     */
    public static Intent createCallsNotificationIntent(Context context) {
        Intent intent = createBaseIntent(context);
        intent.putExtra("fromNotification", true);
        intent.putExtra("fromCallsHome", true);

        return intent;
    }

    /**
     * Same as openMessagingHome but marked as coming from a notification, so the rating dialog is
     * not shown on creation.
     */
    public static Intent createNotificationIntent(Context context) {
        Intent intent = createBaseIntent(context);
        intent.putExtra("fromNotification", true);
        intent.putExtra("fromMessagingHome", true);

        return intent;
    }

    /**
     * Builds on createNotificationIntent, so the chats tab is also selected before handleIntent
     * passes the terms bundle to TermsHelper.show.
     */
    public static Intent createTermsIntent(Context context, Request request) {
        Intent intent = createNotificationIntent(context);
        intent.putExtra("fromTC", TermsHelper.toBundle(request));

        return intent;
    }

    /**
     * Request code 0 and flags 0: the system matches PendingIntents without looking at extras, and
     * with flags 0 an existing match is returned with its original extras.
     */
    public static PendingIntent messagingPendingIntent(Context context) {
        Intent intent = createBaseIntent(context);
        intent.putExtra("fromMessagingHome", true);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    public static PendingIntent callsPendingIntent(Context context) {
        Intent intent = createBaseIntent(context);
        intent.putExtra("fromCallsHome", true);
        intent.setData(Uri.EMPTY); // Ensure that this PendingIntent is distinct from messagingPendingIntent
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * The checks are independent, not else-if: an intent carrying both calls and messaging extras
     * selects calls and then chats, ending on chats, and the video extra starts another activity
     * on top of whichever tab was picked. A createTermsIntent intent selects chats and then shows
     * the terms.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.getBooleanExtra("fromCallsHome", false)) {
            Timber.i("Called 'Calls Home' screen.");
            selectTab(R.id.home_calls);
        }

        if (intent.getBooleanExtra("fromMessagingHome", false)) {
            Timber.i("Called 'Messaging Home' screen.");
            selectTab(R.id.home_chats);
        }

        // ipCallSession must be non-null here because it is read without a check.
        if (intent.getBooleanExtra("fromVideoHome", false)) {
            Intent videoIntent;
            if (ipCallSession.isInCall()) {
                Timber.i("Called 'Video Home' screen. Jumping to call in progress.");
                videoIntent = IpCallIntents.getIpCallIntent(this);
            } else {
                Timber.i("Called 'Video Home' screen.");
                videoIntent = VideoCallHistoryActivity.createIntent(this);
            }
            startActivity(videoIntent);
        }

        // hasExtra is tested rather than the bundle value, so the terms are shown whenever the key
        // is present.
        if (intent.hasExtra("fromTC")) {
            TermsHelper.show(this, intent.getBundleExtra("fromTC"));
        }
    }

    private void setAppBarExpanded(final boolean expanded) {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, expanded);
        }
    }

    /**
     * findTabPosition maps a tab id to its pager page; without a SIM-ready device the calls tab is
     * never added, so contacts sits at page 0 and chats at page 1 instead of 1 and 2. The page is
     * set with smooth scrolling off so it jumps straight there.
     */
    void selectTab(@IdRes int tabId) {
        if (pagerAdapter != null) {
            final int position = pagerAdapter.findTabPosition(tabId);
            final Fragment fragment = pagerAdapter.getItem(position);
            if (fragment != null) {
                fragment.setHasOptionsMenu(true);
            }
            if (viewPager != null && position >= 0) {
                viewPager.setCurrentItem(position, false);
            }
            // Called directly because ViewPager sends no page-selected callback when the requested
            // page is already current, and the bottom bar, floating button and action mode must
            // still be brought in line.
            syncBottomNavigation();
        }
    }

    /**
     * Builds a new dialog only when none is showing; the button and dismiss listeners both receive
     * this activity, and each display bumps the stored display counter.
     */
    void showRatingDialog() {
        if (ratingDialog == null || !ratingDialog.isShowing()) {
            ratingDialog = new RatingDialog.Builder(this).setDismissListener(new DialogButtonClickListener(this)).create();
            ratingDialog.setOnDismissListener(new DialogDismissListener(this));
            ratingDialog.show();
            JoynPreferences.incrementRatingDialogDisplayCounter(this);
        }
    }

    /**
     * While an action mode is active the drawer is locked closed so a drawer swipe cannot
     * interrupt the selection; onDestroyActionMode unlocks it.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        navigationDrawer.setLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        return super.onCreateActionMode(mode, menu);
    }

    /**
     * Unlocks the drawer whatever lock show set, since it always passes LOCK_MODE_UNLOCKED.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        navigationDrawer.setLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        super.onDestroyActionMode(mode);
    }

    /**
     * Returns whether the drawer is open and visible to the user.
     */
    private boolean isDrawerOpen() {
        return navigationDrawer != null && navigationDrawer.isDrawerOpen();
    }

    /**
     * Close the drawer if it is open. This has no effect if the drawer is not open or not currently visible to the user.
     */
    private void closeDrawer() {
        if (isDrawerOpen()) {
            navigationDrawer.closeDrawer();
        }
    }

    /**
     * The new Handler uses the looper of the calling thread and runs the contact list refresh
     * after one second; each contacts or SMS permission grant schedules its own run.
     */
    private void scheduleDelayedInit() {
        new Handler().postDelayed(new ContactListRefreshRunnable(this), 1000);
    }

    /**
     * Needs pagerAdapter and viewPager, so it must not be called before onCreate has set the
     * adapter.
     */
    @Nullable
    final Fragment getCurrentFragment() {
        return pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    @NonNull
    private Class<? extends Fragment> getCurrentFragmentClass() {
        // Gives the fragment class of the current page, which callers compare with the three tab
        // fragment classes.
        return pagerAdapter.getItemClass(viewPager.getCurrentItem());
    }

    /**
     * Hides the bottom navigation, stops pager swiping, locks the drawer and expands the app bar;
     * hide undoes the first three but leaves the app bar alone.
     */
    @Override
    public final void show() {
        ViewUtils.setVisibilityIfChanged(bottomNavigation, View.GONE);
        if (viewPager != null) {
            viewPager.setSwipeEnabled(false);
        }
        if (navigationDrawer != null) {
            navigationDrawer.setLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        setAppBarExpanded(true);
    }

    /**
     * Item ids are string resource ids, so each entry is matched by its label resource. It returns
     * true for entries that switch tabs and false for ones that open another screen or the rating
     * dialog. Any id not listed, including messaging, falls to the chats tab; space, separator and
     * group rows carry -1 but DrawerAdapter.isEnabled keeps them from being picked. Positions come
     * from the filtered list, so on a device without a SIM position 2 is contacts, not calls.
     */
    @Override
    public final boolean onNavigationDrawerItemSelected(int position) {
        final long id = drawerAdapter.getItemId(position);
        Intent intent = null;
        if (R.string.drawer_menu_item_joyn_service == id) {
            intent = PreferencesActivity.createIntent(PreferencesActivity.PreferenceType.General, this);
        } else if (R.string.drawer_menu_item_call_settings == id) {
            intent = PreferencesActivity.createIntent(PreferencesActivity.PreferenceType.Calls, this);
        } else if (R.string.drawer_menu_item_xms == id) {
            intent = PreferencesActivity.createIntent(PreferencesActivity.PreferenceType.ExtendedSms, this);
        } else if (R.string.drawer_menu_item_chat == id) {
            intent = PreferencesActivity.createIntent(PreferencesActivity.PreferenceType.FileShare, this);
        } else if (R.string.drawer_menu_item_personalization == id) {
            intent = PersonalizationPreferencesActivity.createIntent(this);
        } else if (R.string.drawer_menu_item_rating == id) {
            showRatingDialog();
            return false;
        } else if (R.string.drawer_menu_item_privacy == id) {
            intent = PrivacyPreferencesActivity.newIntent(this);
        } else if (R.string.drawer_menu_item_licenses == id) {
            intent = new Intent(this, LicenseAgreementActivity.class);
        } else if (R.string.drawer_menu_item_about == id) {
            intent = new Intent(this, ImprintActivity.class);
        } else if (R.string.drawer_menu_item_calls == id) {
            selectTab(R.id.home_calls);
            return true;
        } else if (R.string.drawer_menu_item_contacts == id) {
            selectTab(R.id.home_contacts);
            return true;
        } else if (R.string.drawer_menu_item_web_companion == id) {
            intent = new Intent(this, WebAccessActivity.class);
        } else {
            selectTab(R.id.home_chats);
            return true;
        }
        startActivity(intent);
        return false;
    }

    @Override
    public final void hide() {
        ViewUtils.setVisibilityIfChanged(bottomNavigation, View.VISIBLE);
        if (viewPager != null) {
            viewPager.setSwipeEnabled(true);
        }
        if (navigationDrawer != null) {
            navigationDrawer.setLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Returns the negation of IntentLauncher.isBeforeLollipop.
     */
    @Override
    public final boolean isChecked() {
        return !IntentLauncher.isBeforeLollipop();
    }

    /**
     * The layout comes from the injected layoutProvider, which is why the inject call in onCreate
     * runs before super.onCreate.
     */
    @Override
    protected int getContentViewId() {
        return layoutProvider.getLayoutId();
    }

    /**
     * Code 1000 is the request code onStart uses for the messaging tutorial; a positive result
     * clears the first-time SMS integration flag, so onStart will not later launch the integration
     * screen. Codes 2000 and 3000 and all others go to the superclass.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                JoynPreferences.clearFirstTimeSmsIntegration(this);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The steps run in order: expand the app bar, collapse an expanded floating menu, let the
     * current tab consume the press, and only then send the user to the launcher home screen
     * instead of finishing, which keeps this activity alive in its task.
     */
    @Override
    public void onBackPressed() {
        setAppBarExpanded(true);

        if (fam.getVisibility() == View.VISIBLE && fam.isExpanded()) {
            fam.collapseMenu(true);
            return;
        }

        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof BackPressListener
                && ((BackPressListener) currentFragment).onBackPressed()) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Timber.i(e, "Not possible trigger system home launcher.");
            // With no home activity to start, every activity in this task with the same affinity
            // is finished instead.
            ActivityCompat.finishAffinity(this);
        }
    }

    /**
     * drawerToggle is created in onCreate, so configuration changes must not reach here earlier.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Refreshes the name shown in the drawer and schedules the delayed contact list refresh now
     * that contacts can be read.
     */
    @Override
    protected void onContactsPermissionGranted() {
        if (navigationDrawer != null) {
            navigationDrawer.updateDisplayName();
        }
        scheduleDelayedInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so layoutProvider is available when the content
        // view is resolved through getContentViewId.
        RcsApplication.getRcsComponent().inject(this);
        super.onCreate(savedInstanceState);

        // ButterKnife needs the layout already inflated, so binding follows super.onCreate.
        unbinder = ButterKnife.bind(this);

        getToolbarView().setTitle(R.string.app_name);

        // The drawer fragment is declared in the layout; the cast throws if that id holds another
        // fragment type.
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setUp(drawerLayout, drawerAdapter);
        drawerToggle = new HomeDrawerToggle(this, this, drawerLayout);
        drawerLayout.setDrawerListener(drawerToggle);
        layoutProvider.onEnter();

        // Tab order is calls (only on SIM-ready devices), contacts, chats, which gives pages 0, 1,
        // 2 or, without a SIM, 0 and 1.
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        if (DeviceUtils.isSimReadyDevice(this)) {
            pagerAdapter.addTab(R.id.home_calls, CallLogFragment.newInstance(), R.string.home_calls);
        }
        pagerAdapter.addTab(R.id.home_contacts, ContactListFragment.newInstance(), R.string.home_contacts);
        pagerAdapter.addTab(R.id.home_chats, HistoryFragment.newInstance(), R.string.home_chats);

        viewPager.setAdapter(pagerAdapter);
        // With at most three pages and a limit of two on each side, every tab stays in memory
        // while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new HomePageChangeListener(this));

        getActivityController().requireContactsPermission(true);
        getActivityController().requireSmsPermission(true);
        getActivityController().requireLocationPermission(true);
        getActivityController().requireStoragePermission(true);
        getActivityController().requireCameraPermission(true);

        // Only the launch intent is handled here; later intents reach this activity through
        // onNewIntent.
        handleIntent(getIntent());

        // Runs only once the first-usage flag has been cleared (onPostResume does that) and the
        // user has not chosen to hide the protected apps prompt. Each run increments a stored
        // counter until it reaches 5: starting at 0, runs one to five store 1 to 5, and from the
        // sixth on every creation opens the protected apps screen on devices from the named
        // manufacturer, or on Android M and later the battery optimisation screen if this package
        // is not exempt. The counter is not raised again after that.
        if (!JoynPreferences.getBooleanPref(this, "first_usage_only", true)
                && !JoynPreferences.getBooleanPref(getActivity(), "pref_dont_show_again_protected_apps", false)) {
            boolean isHuaweiDevice = Build.MANUFACTURER.equalsIgnoreCase("Huawei");
            int dozeModeCount = JoynPreferences.getIntPref(getApplicationContext(), "joyn_preferences_doze_mode_count", 0);

            if (dozeModeCount >= 5) {
                if (isHuaweiDevice) {
                    ActivityDozeMode.launchProtectedApps(this);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
                    // isFirstUsage is logged as a constant false because this block is only
                    // reached after the first-usage flag has been cleared.
                    Timber.i("Doze mode check: {isIgnoringBatteryOptimizations: %1$s, isFirstUsage: %2$s}",
                            isIgnoringBatteryOptimizations, false);
                    if (!isIgnoringBatteryOptimizations) {
                        // Shows Doze mode activity
                        ActivityDozeMode.launch(this);
                    }
                }
            } else {
                JoynPreferences.setDozeModeCount(getApplicationContext(), dozeModeCount + 1);
            }
        }

        // The calls item is removed when the calls tab was not added, so the bottom bar matches
        // the pager; syncBottomNavigation checks for this missing item.
        if (!DeviceUtils.isSimReadyDevice(this)) {
            bottomNavigation.getMenu().removeItem(R.id.action_calls);
        }

        bottomNavigation.setOnNavigationItemSelectedListener(new HomeNavigationSelectedListener(this));
        bottomNavigation.setOnNavigationItemReselectedListener(new HomeNavigationReselectedListener(this));
        // Each floating view gets its own FloatingBehavior through its CoordinatorLayout params;
        // setFloatingVisible drives them later.
        bottomNavigationBehavior = new FloatingBehavior<>(this);
        ((CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams()).setBehavior(bottomNavigationBehavior);
        fabBehavior = new FloatingBehavior<>(this);
        ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).setBehavior(fabBehavior);
        famBehavior = new FloatingBehavior<>(this);
        ((CoordinatorLayout.LayoutParams) fam.getLayoutParams()).setBehavior(famBehavior);

        // Loads a map fragment into the dummy container early.
        SupportMapFragment dummyMapFragment = SupportMapFragment.newInstance();
        // commitAllowingStateLoss lets the transaction go through even if state was already saved;
        // the ready callback is given this activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.dummy_map_container, dummyMapFragment).commitAllowingStateLoss();
        dummyMapFragment.getMapAsync(new DummyMapReadyCallback(this));

        // The rating pref defaults to true, so the rating dialog appears only when the pref has
        // been stored as false, the core reports a connection, the launch did not come from a
        // notification and the tab picked by handleIntent is not contacts. Only one of the two
        // dialogs can appear per creation, and the end-of-life dialog shows until its dismissed
        // pref is stored as true.
        if (!JoynPreferences.getBooleanPref(this, "pref_rating_dialog_dismissed", true)
                && Core.isImsConnected()
                && !getIntent().getBooleanExtra("fromNotification", false)
                && !getCurrentFragmentClass().equals(ContactListFragment.class)) {
            showRatingDialog();
        } else if (!JoynPreferences.getBooleanPref(this, "pref_end_of_life_dialog_dismissed", false)) {
            endOfLifeDialog = new ConfirmDialog.Builder(this).setTitle(R.string.end_of_life_title).setSubtitle(
                    R.string.end_of_life_message).setCheckboxText(R.string.end_of_life_checkbox).setCheckboxWrapWidth()
                    .setButtonThreeText(R.string.end_of_life_button).create();
            // The dismiss listener is given this activity so closing the dialog can be recorded in
            // preferences.
            endOfLifeDialog.setOnDismissListener(new DialogDismissPreferenceListener(this));
            endOfLifeDialog.show();
        }
    }

    /**
     * Views are unbound and dialogs dismissed before super.onDestroy so no dialog window outlives
     * the activity.
     */
    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }

        if (endOfLifeDialog != null) {
            endOfLifeDialog.dismiss();
            endOfLifeDialog = null;
        }

        if (ratingDialog != null) {
            // Closed by the screen, not by the user: it is not marked as dismissed
            ratingDialog.setOnDismissListener(null);
            ratingDialog.dismiss();
            ratingDialog = null;
        }

        super.onDestroy();
    }

    /**
     * Back with the drawer open only closes the drawer and never reaches onBackPressed.
     */
    @Override
    public boolean onKeyDown(final int keyCode, @NonNull final KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isDrawerOpen()) {
            closeDrawer();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The menu key also closes an open drawer on release and is consumed.
     */
    @Override
    public boolean onKeyUp(final int keyCode, @NonNull final KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MENU) && isDrawerOpen()) {
            closeDrawer();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * setIntent is not called, so getIntent in onCreate and onStart keeps returning the launch
     * intent; new extras only reach handleIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event

        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.fam_overlay)
    public void onOverlayClick() {
        fam.collapseMenu(true);
    }

    /**
     * Unregisters from the default EventBus and from the one EventBusUtils manages, matching the
     * registration in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        EventBusUtils.unregisterSubscriber(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
        // Unlock the drawer.
        navigationDrawer.setLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Clearing the first-usage flag here lets the battery prompt logic in onCreate run on later
     * launches; opening the chats tab clears all chat notifications.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        JoynPreferences.clearFirstUsageOnly(this);
        if (getCurrentFragmentClass().equals(HistoryFragment.class)) {
            notificationManager.cancelAllNotifications();
        }
    }

    /**
     * Runs on every resume and on each TimestampedName event: the app bar is set, the drawer list
     * refiltered and the floating button updated for the current page.
     */
    void refreshUi() {
        setAppBarExpanded(false);
        drawerAdapter.filterItems(this);
        updateFab();
    }

    /**
     * isRegistered is checked first because the default EventBus throws when the same subscriber
     * registers twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBusUtils.registerSubscriber(this);
    }

    /**
     * MAIN thread mode delivers the event on the main thread, so the handler can touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(TimestampedName ts) {
        refreshUi();
    }

    /**
     * Shows terms for a Request posted while the activity is resumed, the same way
     * createTermsIntent does through handleIntent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(final Request request) {
        TermsHelper.show(this, TermsHelper.toBundle(request));
    }

    @Override
    protected void onSmsPermissionGranted() {
        super.onSmsPermissionGranted();
        scheduleDelayedInit();
    }

    /**
     * At most one tutorial starts, by priority video, then calls, then messaging, and each needs
     * both its preference and the matching extra on the launch intent; their request codes are
     * 3000, 2000 and 1000. With no tutorial and XMS support, the SMS integration screen opens
     * once, because the first-time flag is cleared before it starts.
     */
    @Override
    protected void onStart() {
        super.onStart();

        final int requestCode;
        final Intent intent;
        if (JoynPreferences.shouldShowVideoTutorial(this) && getIntent() != null
                && getIntent().getBooleanExtra("fromVideoHome", false)) {
            intent = TutorialActivity.createIpVideoIntent(this);
            requestCode = 3000;
        } else if (JoynPreferences.shouldShowCallsTutorial(this) && getIntent() != null
                && getIntent().getBooleanExtra("fromCallsHome", false)) {
            intent = TutorialActivity.createCallsIntent(this);
            requestCode = 2000;
        } else if (JoynPreferences.shouldShowMessagingTutorial(this) && getIntent() != null
                && getIntent().getBooleanExtra("fromMessagingHome", false)) {
            intent = TutorialActivity.createMessagingIntent(this);
            requestCode = 1000;
        } else {
            if (DeviceUtils.isXmsSupported()) {
                if (JoynPreferences.getBooleanPref(getActivity(), "first_time_sms_integration", true)) {
                    JoynPreferences.clearFirstTimeSmsIntegration(getActivity());
                    startActivity(ConvergentMessagingIntegrationActivity.createIntent(getActivity()));
                }
            }
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Inflating with a null root drops the layout_ attributes of the layout's root view, and the
     * view is handed straight to the window rather than through the superclass.
     */
    @Override
    public void setContentView(int layoutResID) {
        getWindow().setContentView(getLayoutInflater().inflate(layoutResID, null, false));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Ignored; the toolbar title is set in onCreate
    }

    /**
     * The floating button's tag, keyed by the bottom navigation id, holds the last page it was set
     * up for; nothing happens while the page is unchanged. On the first call the tag is null, so
     * it stores the current page, and if neither floating control is visible the controls are set
     * up at once. A visible button is hidden with a listener first, and a visible menu gets an
     * open listener instead.
     */
    private void updateFab() {
        if (fab.getTag(R.id.bottom_navigation) == null
                || !fab.getTag(R.id.bottom_navigation).equals(viewPager.getCurrentItem())) {
            fab.setTag(R.id.bottom_navigation, viewPager.getCurrentItem());
            if (fab.getVisibility() == View.VISIBLE) {
                fab.hide(new FabHiddenListener(this));
            } else if (fam.getVisibility() == View.VISIBLE) {
                fam.setOpenListener(new HomeFloatingMenuListener(this));
            } else {
                setupFabForCurrentTab();
            }
        }
    }

    /**
     * Chats get the floating menu with its selection and toggle listeners; calls get the button
     * with a dial icon that opens the dialer; contacts get the button with an add-contact icon.
     * Any other fragment class leaves both untouched.
     */
    final void setupFabForCurrentTab() {
        final Class<? extends Fragment> currentFragment = getCurrentFragmentClass();
        if (currentFragment.equals(HistoryFragment.class)) { // Setup floating action menu on messages tab
            fam.disableAnimation();
            fam.setSelectionListener(new HomeFloatingMenuItemListener(this));
            fam.setToggleListener(new HomeFabMenuListener(this));
            fam.show();
        } else if (currentFragment.equals(CallLogFragment.class)) { // Setup fab reaction on call tab
            fab.setImageResource(R.drawable.ic_fab_dial);
            fab.setOnClickListener(new OpenDialerClickListener(this));
            fab.show();
        } else if (currentFragment.equals(ContactListFragment.class)) { // Setup fab reaction on contacts tab
            fab.setImageResource(R.drawable.ic_fab_add_contact);
            fab.setOnClickListener(new OpenLinkClickListener(this));
            fab.show();
        }
    }

    /**
     * Each behavior is null until onCreate assigns it, so calls before then do nothing.
     */
    private void setFloatingVisible(boolean visible) {
        if (fabBehavior != null) {
            fabBehavior.show(fab, visible);
        }
        if (famBehavior != null) {
            famBehavior.show(fam, true);
        }
        if (bottomNavigationBehavior != null) {
            bottomNavigationBehavior.show(bottomNavigation, true);
        }
    }

    /**
     * Finishing the action mode also triggers onDestroyActionMode, which unlocks the drawer. Pager
     * tab ids (home_*) map onto bottom menu ids (action_*), and each lookup checks for null
     * because the calls item is removed on devices without a SIM.
     */
    final void syncBottomNavigation() {
        // finishes the action mode if present
        if (actionMode != null) {
            actionMode.finish();
        }

        setAppBarExpanded(true);

        updateFab();

        // Make sure the tab corresponding to the selected item in the ViewPager is selected
        // even if the change did not.
        long id = pagerAdapter.getItemId(viewPager.getCurrentItem());
        if (id == R.id.home_calls && bottomNavigation.getMenu().findItem(R.id.action_calls) != null) {
            bottomNavigation.getMenu().findItem(R.id.action_calls).setChecked(true);
        } else if (id == R.id.home_contacts && bottomNavigation.getMenu().findItem(R.id.action_contacts) != null) {
            bottomNavigation.getMenu().findItem(R.id.action_contacts).setChecked(true);
        } else if (id == R.id.home_chats && bottomNavigation.getMenu().findItem(R.id.action_messaging) != null) {
            bottomNavigation.getMenu().findItem(R.id.action_messaging).setChecked(true);
        }

        setFloatingVisible(false);
    }

    /**
     * The static list is built once and shared by all instances; visibleItems is each instance's
     * filtered view of it, and item ids are the label string resource ids.
     */
    static final class DrawerAdapter extends BaseAdapter {

        private static final List<DrawerItem> items = new ArrayList<>();

        static {
            items.add(new DrawerItem(DrawerItem.KIND_SPACE));
            items.add(new DrawerItem(R.drawable.ic_drawer_messaging, R.string.drawer_menu_item_messaging,
                    DrawerItem.KIND_TOP_LEVEL));
            items.add(new DrawerItem(R.drawable.ic_drawer_calls, R.string.drawer_menu_item_calls,
                    DrawerItem.KIND_TOP_LEVEL));
            items.add(new DrawerItem(R.drawable.ic_drawer_contacts, R.string.drawer_menu_item_contacts,
                    DrawerItem.KIND_TOP_LEVEL));
            items.add(new DrawerItem(R.drawable.ic_drawer_web_companion, R.string.drawer_menu_item_web_companion,
                    DrawerItem.KIND_TOP_LEVEL));
            items.add(new DrawerItem(DrawerItem.KIND_SEPARATOR));
            items.add(new DrawerItem(R.string.drawer_menu_group_settings, DrawerItem.KIND_GROUP));
            items.add(new DrawerItem(R.string.drawer_menu_item_joyn_service, DrawerItem.KIND_SUB));
            items.add(new DrawerItem(R.string.drawer_menu_item_call_settings, DrawerItem.KIND_SUB));
            items.add(new DrawerItem(R.string.drawer_menu_item_xms, DrawerItem.KIND_SUB));
            items.add(new DrawerItem(R.string.drawer_menu_item_chat, DrawerItem.KIND_SUB));
            items.add(new DrawerItem(R.string.drawer_menu_item_personalization, DrawerItem.KIND_SUB));
            items.add(new DrawerItem(R.string.drawer_menu_item_rating, DrawerItem.KIND_SUB));

            items.add(new DrawerItem(DrawerItem.KIND_SEPARATOR));
            items.add(new DrawerItem(R.string.drawer_menu_group_info, DrawerItem.KIND_GROUP));
            items.add(new DrawerItem(R.string.drawer_menu_item_privacy, DrawerItem.KIND_SUB));
            items.add(new DrawerItem(R.string.drawer_menu_item_licenses, DrawerItem.KIND_SUB));
            items.add(new DrawerItem(R.string.drawer_menu_item_about, DrawerItem.KIND_SUB));
        }

        /**
         * Starts as a full copy and is replaced wholesale by filterItems rather than edited in
         * place.
         */
        private ArrayList<DrawerItem> visibleItems = new ArrayList<>(items);

        private DrawerItem getEntry(int position) {
            return visibleItems.get(position);
        }

        /**
         * Linear search of the visible list for the first item with this id; it does nothing if
         * the item is absent, so removing an already-filtered entry is harmless.
         */
        private void removeItemById(int id) {
            int index = -1;
            for (int i = 0; i < getCount(); ++i) {
                long itemId = getItemId(i);
                if (itemId == id) {
                    index = i;
                    break;
                }
            }
            if (index < 0) return;
            visibleItems.remove(index);
        }

        /**
         * Rebuilt from the full list on every call, so removals never pile up between refreshes.
         * The full list has 18 rows; without a SIM-ready device, or in SIM-agnostic mode, calls,
         * call settings and XMS go, leaving 15, and web companion goes too unless all web-access
         * features are enabled and logged in, leaving 14. Each time web companion is removed the
         * application's reconnect is also called.
         */
        protected final void filterItems(Context context) {
            visibleItems = new ArrayList<>(items); // recreate a copy, so the source items can not be messed up
            if (!DeviceUtils.isSimReadyDevice(context) || RcsSettings.getInstance().isSimAgnosticMode()) {
                // remove calls item
                removeItemById(R.string.drawer_menu_item_calls);
                // remove call settings menu item
                removeItemById(R.string.drawer_menu_item_call_settings);
                // remove xms item
                removeItemById(R.string.drawer_menu_item_xms);
            }
            if (!RcsApplication.getWebAccessComponent().getWebAccessFeatures().isAllEnabled()
                    || !RcsApplication.getWebAccessComponent().getWebAccessManager().isLoggedIn()) {
                RcsApplication.getInstance().reconnect(false, false, true, false);
                removeItemById(R.string.drawer_menu_item_web_companion);
            }
            // Tells the drawer's list to redraw with the new item set.
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return visibleItems.size();
        }

        @Override
        public final Object getItem(int i) {
            return getEntry(i);
        }

        @Override
        public final long getItemId(int i) {
            return getEntry(i).id;
        }

        @Override
        public final View getView(int i, View itemView, ViewGroup viewGroup) {
            // Views are always inflated anew; the given view is not reused
            DrawerItem item = getEntry(i);
            // Space and separator rows share one layout and differ only in which child, blank or
            // line, is made visible.
            boolean isSpace = item.kind == DrawerItem.KIND_SPACE;
            if (isSpace) {
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.navigation_drawer_item_separator, viewGroup, false);
                itemView.findViewById(R.id.navigation_drawer_item_separator_blank).setVisibility(View.VISIBLE);
            } else if (item.kind == DrawerItem.KIND_SEPARATOR) {
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.navigation_drawer_item_separator, viewGroup, false);
                itemView.findViewById(R.id.navigation_drawer_item_separator_line).setVisibility(View.VISIBLE);
            } else {
                // Top-level rows get the main layout with an icon, group headers and sub rows
                // their own layouts, and all three take their label text from the item id as a
                // string resource.
                if (item.isMainItem()) {
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.navigation_drawer_item_main, viewGroup, false);
                    final ImageView imageView = itemView.findViewById(R.id.navigation_drawer_item_icon);
                    imageView.setImageResource(item.iconId);
                } else if (item.kind == DrawerItem.KIND_GROUP) {
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.navigation_drawer_item_group, viewGroup, false);
                } else if (item.isSubItem()) {
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.navigation_drawer_item_group_item, viewGroup, false);
                } else { // should never occur
                    return null;
                }
                final TextView textView = itemView.findViewById(R.id.navigation_drawer_item_label);
                textView.setText(item.id);
            }
            return itemView;
        }

        /**
         * Only top-level and sub rows can be picked; spaces, separators and group headers are
         * disabled.
         */
        @Override
        public final boolean isEnabled(int position) {
            return getEntry(position).isMainItem() || getEntry(position).isSubItem();
        }

        /**
         * The kind constants are five distinct codes; isMainItem and isSubItem, with direct
         * comparisons in getView, decide layout and clickability from them.
         */
        static final class DrawerItem {
            static final int KIND_SPACE = 3;
            static final int KIND_TOP_LEVEL = 0;
            static final int KIND_SEPARATOR = 4;
            static final int KIND_GROUP = 1;
            static final int KIND_SUB = 2;
            /**
             * Kind-only items carry -1 as id, and all but top-level items carry -1 as iconId. id is a
             * string resource id; getView passes iconId and id straight to setImageResource and
             * setText.
             */
            int id;
            /**
             * One of the KIND_ codes; it picks the layout in getView and the result of isEnabled.
             */
            int kind;
            /**
             * A drawable resource id for top-level rows, otherwise -1 and never read.
             */
            int iconId;

            /**
             * Construct an empty item (a space or a separator)
             *
             * @param kind the item kind to construct
             */
            public DrawerItem(int kind) {
                // Chains to the two-argument form with id -1, which in turn passes iconId -1.
                this(-1, kind);
            }

            /**
             * Construct a sub or group item
             *
             * @param id the item representative string resource
             * @param kind the item kind
             */
            public DrawerItem(int id, int kind) {
                this(-1, id, kind);
            }

            /**
             * Construct an item for main level
             *
             * @param iconId the representing icon drawable id
             * @param id the item representative string resource
             * @param kind the item kind
             */
            public DrawerItem(int iconId, int id, int kind) {
                this.iconId = iconId;
                this.id = id;
                this.kind = kind;
            }

            final boolean isMainItem() {
                return kind == KIND_TOP_LEVEL;
            }

            final boolean isSubItem() {
                return kind == KIND_SUB;
            }
        }
    }


}
