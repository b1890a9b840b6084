/*
 * Manages the navigation drawer: a list with a dummy header, a sticky header with an up button,
 * and an optional editable display name. The host activity must implement
 * NavigationDrawerCallbacks and must call setUp with its DrawerLayout and adapter once the view
 * exists. Until then closeDrawer, setLockMode and isDrawerOpen do nothing or return false.
 * Selection goes through selectItem, which asks the activity whether to accept a position and
 * keeps the list's checked row in step. The display name is refreshed on resume, in setUp, and on
 * each FlagValue event received while the view exists.
 */
package com.meldalio.joyn.start.ui.fragments;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Linear mapping scale * input + offset; with the values (1, 1) used below, an input of 0.5
     * gives 1.5, and inputs from 0 to 1 map to 1 to 2.
     */
    static final class OffsetInterpolator implements Interpolator {

        OffsetInterpolator(float scale, float offset) {
            this.scale = scale;
            this.offset = offset;
        }

        private float scale, offset;

        @Override
        public final float getInterpolation(float input) {
            return scale * input + offset;
        }
    }

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        boolean onNavigationDrawerItemSelected(int position);
    }

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Set only in setUp; while it is null, closeDrawer, isDrawerOpen and setLockMode do nothing or
     * return false.
     */
    private DrawerLayout drawerLayout;
    ListView drawerList;
    private View drawerContainer;

    /**
     * -1 means nothing is selected yet, so the first selectItem(0) from onCreate always differs
     * and reaches the activity.
     */
    private int selectedPosition = -1;

    /**
     * Kept so onCreateView can reattach the adapter when the view is recreated; it is null until
     * setUp has run.
     */
    private ListAdapter adapter;

    View stickyHeader;
    float scrollOffset;
    ImageButton upButton;
    EditText displayNameField;

    ImageView headerBackground;
    int headerMinHeight;

    Interpolator parallaxInterpolator = new OffsetInterpolator(1.0F, 1.0F);

    public NavigationDrawerFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the saved position, or selects 0 on a fresh start. onAttach has already run, so
        // the callback is in place, but drawerList is still null and the checked row is set later
        // in onCreateView.
        selectItem(savedInstanceState != null ? savedInstanceState.getInt(STATE_SELECTED_POSITION) : 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.navigation_drawer_fragment, container, false);
        drawerList = (ListView) v.findViewById(R.id.navigation_drawer_list);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the dummy header added below. With one header, row 3
                // becomes item 2, and a tap on the header (position 0) gives -1, which is clamped
                // to item 0.
                int adjustedPosition = position - drawerList.getHeaderViewsCount();
                selectItem(adjustedPosition < 0 ? 0 : adjustedPosition);
            }
        });

        drawerList.setAdapter(adapter);
        drawerList.setItemChecked(selectedPosition, true);

        // use a dummy header view with a given minimum height
        View dummyHeader = new View(getActivity());
        dummyHeader.setId(R.id.navigation_drawer_dummy_header);
        dummyHeader.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.navigation_drawer_header_height));
        drawerList.addHeaderView(dummyHeader);

        stickyHeader = v.findViewById(R.id.navigation_drawer_sticky_header);

        upButton = (ImageButton) v.findViewById(R.id.ab_custom_view_up_btn);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                closeDrawer();
            }
        });

        // The display name field is looked up only when user aliases are enabled; otherwise
        // displayNameField stays null, and updateDisplayName and setUp skip it.
        if (RcsSettings.getInstance().isUserAliasEnabled()) {
            displayNameField = (EditText) v.findViewById(R.id.navigation_drawer_display_name);
            displayNameField.setVisibility(View.VISIBLE);
        }

        headerBackground = (ImageView) v.findViewById(R.id.navigation_drawer_header_background);
        headerMinHeight = getResources().getDimensionPixelSize(R.dimen.navigation_drawer_header_min_height);

        // Registered here and unregistered in onDestroyView, so the subscription lasts as long as
        // the view. Because the subscriber is sticky, the last FlagValue already posted is
        // delivered right after registering.
        EventBusUtils.registerSubscriber(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        EventBusUtils.unregisterSubscriber(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Any FlagValue triggers a refresh, whatever its content; ThreadMode.MAIN delivers it on the
     * UI thread, where the EditText can be updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventReceived(FlagValue flagValue) {
        updateDisplayName();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDisplayName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved position is the one the activity accepted, which may differ from the last item
        // tapped.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    /**
     * Closes the navigation drawer.
     */
    public final void closeDrawer() {
        // drawerLayout is null until setUp, so earlier calls, such as the one from selectItem in
        // onCreate, are ignored.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerContainer);
        }
    }

    /**
     * Updates the header's display name field from the settings.
     */
    public final void updateDisplayName() {
        // A blank alias falls back to the default phone number; that number is looked up even when
        // the alias is used.
        String displayName = RcsSettings.getInstance().getUserProfileImsDisplayName();
        String defaultName = PhoneNumbers.getDefaultPhoneNumber(getActivity()).getNumber();

        if (StringUtils2.isBlank(displayName)) {
            displayName = defaultName;
        }

        if (displayNameField != null) {
            displayNameField.setText(displayName);
        }
    }

    public final void selectItem(int position) {
        // The drawer closes even when the already selected item is tapped again.
        closeDrawer();
        if (position != selectedPosition) {
            //if callback method return false, than home activity should keep current fragment selected
            if (callbacks == null || callbacks.onNavigationDrawerItemSelected(position)) {
                selectedPosition = position;
            }
            if (drawerList != null) {
                // selectedPosition excludes headers, so the header count is added back to get the
                // list row; with one header, item 2 is row 3.
                drawerList.setItemChecked(selectedPosition + drawerList.getHeaderViewsCount(), true);
            }
        }
    }

    public final void setUp(DrawerLayout drawerLayout, ListAdapter adapter) {
        // Needs an attached activity and a created view: drawerList and stickyHeader are
        // dereferenced below, and the activity must be an AppCompatActivity with a support action
        // bar.
        drawerContainer = getActivity().findViewById(R.id.navigation_drawer);
        this.drawerLayout = drawerLayout;

        //set drawer width to 'window width - action bar height'
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, on a 1080-pixel-wide display where 56 dp converts to 168 pixels, the list
        // becomes 912 pixels wide; the sticky header gets the same width below.
        int width = size.x - ViewUtils.dpToPx(getActivity(), 56);
        ViewGroup.LayoutParams params = drawerList.getLayoutParams();
        params.width = width;
        drawerList.setLayoutParams(params);

        this.adapter = adapter;
        drawerList.setAdapter(adapter);

        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // The scroll, pre-draw and focus listeners are given this fragment instance rather than
        // individual views.
        drawerList.setOnScrollListener(new ParallaxScrollListener(this));

        stickyHeader.getLayoutParams().width = width;
        stickyHeader.getViewTreeObserver().addOnPreDrawListener(new HeaderPreDrawListener(this));

        updateDisplayName();

        // configure the editable display name field
        if (displayNameField != null) {
            // Limits the alias to 20 characters and selects all text on focus, so typing replaces
            // the current name.
            displayNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            displayNameField.setSelectAllOnFocus(true);
            displayNameField.setOnFocusChangeListener(new AliasFocusListener(this));
        }

    }

    public final boolean isDrawerOpen() {
        // isDrawerVisible is also true while the drawer is sliding, not only when it is fully
        // open.
        return drawerLayout != null && drawerLayout.isDrawerVisible(drawerContainer);
    }

    public final void setLockMode(int lockMode) {
        if (drawerLayout == null) {
            return;
        }

        // Only the unlocked and locked-closed modes are applied; any other value, such as
        // LOCK_MODE_LOCKED_OPEN, is ignored.
        switch (lockMode) {
            case DrawerLayout.LOCK_MODE_UNLOCKED:
            case DrawerLayout.LOCK_MODE_LOCKED_CLOSED:
                drawerLayout.setDrawerLockMode(lockMode);
                break;
        }
    }

    public final void scrollToTop() {
        if (drawerList != null) {
            // Position 0 is the dummy header row, so this shows the very top of the list.
            drawerList.setSelection(0);
        }
    }
}
