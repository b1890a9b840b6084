package com.meldalio.joyn.common.ui.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.ActivityCallbacks;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomToolBar;
import com.meldalio.joyn.permissions.ui.activities.PermissionsActivity;
import com.meldalio.rcslib.utils.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * The toolbar activity of the application.<br>
 * This class allows to modify some behavior of an activity which uses a Toolbar<br>
 * which is also known as "Action Bar" e.g. overriding the back button.<br>
 * In addition, this class provides an empty Toolbar instance which can be changed<br>
 * by inheriting classes, specially the behavior of the back button or<br>
 * the menu items on the action bar.
 */
public abstract class CustomABActivity extends PermissionsActivity implements ActionMode.Callback,
        ActivityCallbacks {

    /**
     * Message code that restores the regular subtitle. It is only meaningful to
     * ActivityMessageHandler.
     */
    private static final int REMOVE_TEMPORARY_SUBTITLE = 85;

    /**
     * Intent extra, that indicates, that the window transition is shared.
     */
    public static final String EXTRA_WINDOW_SHARED_TRANSITION = "windowSharedTransition";

    /** Value used to identify that there is no Layout defined for the toolbar page */
    private static final int EMPTY_LAYOUT = -1;

    /**
     * A delayed restore message holds this handler. The weak reference lets the activity be
     * collected in the meantime, and the message is then ignored.
     */
    static final class ActivityMessageHandler extends Handler {

        private final WeakReference<CustomABActivity> activityRef;

        public ActivityMessageHandler(CustomABActivity activity) {
            this.activityRef = new WeakReference<CustomABActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REMOVE_TEMPORARY_SUBTITLE) {
                CustomABActivity activity = activityRef.get();
                if (activity != null) {
                    // Restores the latest value passed to setSubTitle, including one set while the
                    // temporary subtitle was showing.
                    activity.setSubTitleInternal(activity.subTitle);
                }
            }
        }
    }

    private boolean featureActionBarOverlay;

    private CharSequence subTitle;

    private Handler handler;

    /**
     * The toolbar used in the activity, it is created during the activity onCreate callback
     */
    private CustomToolBar toolBarView;

    /**
     * True between onSaveInstanceState and onStateNotSaved.
     */
    private boolean isInstanceStateSaved;

    /**
     * Gets the resource used for the container view for the inflated content of the inherited activity,
     * if {@link #getContentViewId()} returns a valid resource.
     * @return The resource identifier of the view which contains the inflated resource
     */
    @IdRes
    protected final int getContainerViewId() {
        return R.id.content_wrapper;
    }

    /**
     * Gets the resource used for the inflated content of the inherited activity.<br>
     * By default {@link #EMPTY_LAYOUT} is returned, in which case no layout resource is inflated<br>
     * into the container view.
     * @return The resource identifier of the content view or {@link #EMPTY_LAYOUT}
     */
    @LayoutRes
    protected int getContentViewId() {
        return EMPTY_LAYOUT;
    }

    /**
     * Gets the toolbar instance used in the activity
     * @return The toolbar used in the activity
     */
    @NonNull
    public final CustomToolBar getToolbarView() {
        return toolBarView;
    }

    /**
     * Tells whether the toolbar is translucent. If true, the toolbar background is made transparent,
     * the content is no longer laid out below the toolbar and the shadow beneath the toolbar is hidden.
     * @return true if the toolbar is translucent, otherwise false
     */
    protected boolean isTranslucentToolbar() {
     return false;
    }

    /**
     * Finishes the activity if its instance state has already been saved,<br>
     * otherwise the default back handling is performed.
     */
    @Override
    public void onBackPressed() {
        // Once state is saved, the default back handling can run fragment transactions the support
        // library rejects, so the activity is finished directly.
        if (isInstanceStateSaved) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets the content view from {@link #getContentViewId()} and sets up the toolbar.
     * @param savedInstanceState Activity state if the system needs to recreate an activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before any setSubTitle call, including those a subclass makes
        // after super.onCreate.
        handler = new ActivityMessageHandler(this);
        setContentView(getContentViewId());
        // Must follow setContentView, since the toolbar lives in the ab_custom_activity layout it
        // inflates.
        setUpNavigationBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only the first press is consumed here. Repeated events fall through to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the original event should be handled, not repeated ones.
            if (event.getRepeatCount() == 0) {
                // If the action view is expanded,
                // the back key should only collapse the action view and not finish the activity.
                if (toolBarView != null && toolBarView.hasExpandedActionView()) {
                    toolBarView.collapseActionView();
                    return true;
                } else {
                    onBackPressed();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // The menu key opens the toolbar overflow. If nothing is shown, the key falls back to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && toolBarView != null) {
            if (toolBarView.showOverflowMenu()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Gets triggered when an item of the toolbar or the back/forward<br>
     * button in the toolbar is triggered.<br>
     * If this method is overridden, the overriding method must also invoke <br>
     * the antecessor method to handle the back button in the toolbar - the {@code home} identifier.
     * @param itemId The identifier of the menu/back button item in the toolbar.
     * @return true if the menu item could be handled, otherwise false
     */
    @CallSuper
    public boolean onOptionsItemSelected(final int itemId) {
        // Overrides must call this so the home button keeps collapsing the action view or going
        // back.
        if (itemId == android.R.id.home) {
            // If the action view is expanded,
            // the back button should only collapse the action view and not finish the activity.
            if (toolBarView != null && toolBarView.hasExpandedActionView()) {
                toolBarView.collapseActionView();
            } else {
                onBackPressed();
            }
            return true;
        }
        return false;
    }

    /**
     * Handles a selected menu item by its identifier
     * @param item The item which got triggered by the button
     * @return true if the menu item could be handled, otherwise false
     * @see #onOptionsItemSelected(int)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return onOptionsItemSelected(item.getItemId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        baseActivityController.onResume();
        if (toolBarView != null) {
            // An action view left expanded is collapsed, so the activity resumes with the plain
            // toolbar.
            toolBarView.collapseActionView();
        }
        refreshActionBar();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        isInstanceStateSaved = true;
    }

    @Override
    public void onStateNotSaved() {
        super.onStateNotSaved();
        isInstanceStateSaved = false;
    }

    /**
     * Recreates the menu items in the toolbar<br>
     * This method should be called by inheriting classes when the state of <br>
     * their action items are outdated due to e.g. async operations
     */
    public void refreshActionBar() {
        // Safe to call from any thread. On the UI thread the menu is invalidated immediately.
        this.runOnUiThread(new InvalidateMenuRunnable(this));
    }

    @Override
    public void setContentView(@LayoutRes final int layoutResId) {
        // Inflated against a throwaway parent without attaching, so the layout_ attributes of the
        // root are resolved.
        ViewGroup contentCoordinatorLayout = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.ab_custom_activity, new LinearLayout(this), false);
        ViewGroup viewGroup = (ViewGroup) contentCoordinatorLayout.findViewById(getContainerViewId());
        // Set only through supportRequestWindowFeature, which has to run before setContentView.
        // Fresh params carry no rules, so the content also covers the toolbar area.
        if (featureActionBarOverlay) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            viewGroup.setLayoutParams(layoutParams);
        }
        // EMPTY_LAYOUT leaves the container empty.
        if (layoutResId != EMPTY_LAYOUT) {
            LayoutInflater.from(this).inflate(
                    layoutResId, viewGroup, true);
        }
        getWindow().setContentView(contentCoordinatorLayout);
    }

    /**
     * Sets the subtitle of the toolbar.
     * @param textResId The resource identifier which contains the text of the subtitle
     */
    public void setSubTitle(@StringRes final int textResId) {
        setSubTitle(getString(textResId));
    }

    /**
     * Sets the subtitle of the toolbar. While a temporary subtitle is shown, the subtitle
     * is applied once the temporary one is removed.
     * @param subTitle The subtitle to set
    */
    public void setSubTitle(CharSequence subTitle) {
        this.subTitle = subTitle;
        // While a temporary subtitle is pending, the value is only stored and is applied when the
        // restore message runs.
        if (!handler.hasMessages(REMOVE_TEMPORARY_SUBTITLE)) {
            setSubTitleInternal(subTitle);
        }
    }

    /**
     * Sets the icon of the subtitle of the toolbar.
     * @param resId The drawable resource identifier which contains the icon of the subtitle
     */
    public void setSubTitleIcon(@DrawableRes final int resId) {
        toolBarView.setSubtitleIcon(resId);
    }

    /**
     * Sets the subtitle of the toolbar<br>
     * @param subtitle The subtitle to set
     */
    /*package*/ void setSubTitleInternal(final CharSequence subtitle) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * Sets the subtitle of the toolbar. The <tt>subtitle</tt> is set for the <tt>duration</tt> in
     * milliseconds and then the subtitle is set back to the normal subtitle.
     * @param subTitle The subtitle to set
     * @param duration The duration for the temporary subtitle
     */
    public void setTemporarySubTitle(final String subTitle, final long duration) {
        // Drops any earlier restore, so only the newest duration counts, e.g. a second call with
        // 3000 ms restarts the wait.
        handler.removeMessages(REMOVE_TEMPORARY_SUBTITLE);
        setSubTitleInternal(subTitle);
        // The duration is in milliseconds. A value of 0 restores on the next message loop pass.
        handler.sendMessageDelayed(handler.obtainMessage(REMOVE_TEMPORARY_SUBTITLE), duration);
    }

    /**
     * Sets the title of the toolbar.
     * @param textResId The resource identifier which contains the text of the title
     */
    @Override
    public void setTitle(@StringRes final int textResId) {
        setTitle(getString(textResId));
    }

    /**
     * Sets the title of the toolbar.
     * @param text The title to set
    */
    @Override
    public void setTitle(final CharSequence text) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(text);
        }
    }

    /**
     * Sets the options for the action bar of the toolbar.<br>
     * By default, <br>
     * {@link ActionBar#DISPLAY_HOME_AS_UP ActionBar.DISPLAY_HOME_AS_UP} and<br>
     * {@link ActionBar#DISPLAY_SHOW_TITLE ActionBar.DISPLAY_SHOW_TITLE} are<br>
     * activated. This method should be overridden when a different setting is needed.
     */
    protected void setUpNavigationBarDisplayOptions() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            }
    }

    /**
     * Shows the toolbar and the shadow displayed beneath the toolbar.<br>
     * Calling this method invokes {@link ActionBar#show()} and {@link ViewUtils#setVisibilityIfChanged(View, int)}.
     */
    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        View abCustomShadow =  findViewById(R.id.ab_custom_shadow);
        ViewUtils.setVisibilityIfChanged(abCustomShadow, View.VISIBLE);
    }

    /**
     * Hides the toolbar. This method calls ActionBar.hide() to hide the toolbar,<br>
     * and hides the shadow displayed beneath the toolbar
     */
    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        View abCustomShadow =  findViewById(R.id.ab_custom_shadow);
        ViewUtils.setVisibilityIfChanged(abCustomShadow, View.GONE);
    }

    /**
     * Sets up the toolbar with its listeners and display options.<br>
     * For translucent toolbars (see {@link #isTranslucentToolbar()}) the toolbar background<br>
     * is made transparent, the content is laid out under the toolbar and the shadow is hidden.
     */
    private void setUpNavigationBar() {
        toolBarView = (CustomToolBar)findViewById(R.id.ab_custom_toolbar);
        toolBarView.setOnMenuItemClickListener(new ToolbarMenuClickListener(this));
        toolBarView.setNavigationOnClickListener(new NavigationClickListener(this));
        // Must precede setUpNavigationBarDisplayOptions, because getSupportActionBar returns null
        // until a toolbar is set.
        setSupportActionBar(toolBarView);
        setUpNavigationBarDisplayOptions();
        if (isTranslucentToolbar()) {
            Drawable abBackground = toolBarView.getBackground();
            if (abBackground != null) {
                // mutate() keeps alpha 0 from affecting other drawables that share the same
                // constant state.
                abBackground.mutate();
                abBackground.setAlpha(0);
            }

            View contentWrapper = findViewById(R.id.content_wrapper);
            if (contentWrapper != null) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) contentWrapper.getLayoutParams();
                // A value of 0 removes the BELOW rule, so the content starts at the top, behind
                // the toolbar.
                params.addRule(RelativeLayout.BELOW, 0);

                View abCustomShadow = findViewById(R.id.ab_custom_shadow);
                ViewUtils.setVisibilityIfChanged(abCustomShadow, View.GONE);
            }
        }
    }

    @Override
    public boolean supportRequestWindowFeature(final int featureId) {
        // Records the overlay request for setContentView.
        if (featureId == Window.FEATURE_ACTION_BAR_OVERLAY) {
            featureActionBarOverlay = true;
        }
        return super.supportRequestWindowFeature(featureId);
    }
}
