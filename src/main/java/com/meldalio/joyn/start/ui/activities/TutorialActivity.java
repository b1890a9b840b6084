/*
 * Shows a swipeable tutorial whose pages depend on the chosen tour. The static factory methods
 * write the tour's page names and numeric id into an Intent; onCreate turns the names back into
 * TutorialPage values, and the inner adapter builds one fragment per page from that list.
 * Selecting a page updates the indicator dots and swaps skip and next for done on the last page,
 * where a right-to-left fling also ends the tutorial. Ending reads the tour id back, records the
 * messaging, calls or IP video tour as shown, sets the result and closes with a fade.
 */
package com.meldalio.joyn.start.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.SafeFragmentStatePagerAdapter;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.ViewUtils;

import timber.log.Timber;

import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate from the intent; its order is the pager order, and the adapter reads
     * it live for count and items.
     */
    private ArrayList<TutorialPage> pages = new ArrayList<>();

    /**
     * These view fields are null until ButterKnife.bind in onCreate and are set back to null by
     * unbind in onDestroy.
     */
    @BindView(R.id.tutorial_pager) ViewPager pagerView;
    @BindView(R.id.tutorial_pager_indicator_container) ViewGroup pagerIndicatorContainer;
    @BindView(R.id.tutorial_skip) View skipView;
    @BindView(R.id.tutorial_done) View doneView;
    @BindView(R.id.tutorial_next) View nextView;

    private Unbinder unbinder;

    public static Intent createMessagingIntent(Context context) {
        return createIntent(context, TutorialTour.MESSAGING);
    }

    public static Intent createCallsIntent(Context context) {
        return createIntent(context, TutorialTour.CALLS);
    }
    
    public static Intent createIpVideoIntent(Context context) {
        return createIntent(context, TutorialTour.IPVIDEO);
    }

    public static Intent createCompleteIntent(Context context) {
        return createIntent(context, TutorialTour.COMPLETE);
    }

    /**
     * Picks the pages for a tour, then stores them as strings because an Intent extra holds a
     * string list, not enum values.
     */
    private static Intent createIntent(Context context, TutorialTour tour) {
        final TutorialPage[] pageList;
        switch (tour) {
        case MESSAGING:
            pageList = new TutorialPage[] {
                TutorialPage.PANORAMA,
                TutorialPage.CHAT,
                TutorialPage.MESSAGE_SHARE };
            break;
        case CALLS:
            pageList = new TutorialPage[] {
                TutorialPage.PRECALL,
                TutorialPage.VIDEO,
                TutorialPage.CALL };
            break;
        case IPVIDEO:
            pageList = new TutorialPage[] { TutorialPage.IPCALL };
            break;
            
        case COMPLETE:
        default:
            // COMPLETE, and any other tour, shows all seven pages in declaration order, from
            // PANORAMA to IPCALL.
            pageList = TutorialPage.values();
            break;
        }

        final Intent intent = new Intent(context, TutorialActivity.class);
        final ArrayList<String> pages = new ArrayList<>();
        for (TutorialPage page : pageList) {
            // TutorialPage does not override toString, so this is the constant's name, which
            // onCreate turns back with valueOf.
            pages.add(page.toString());
        }
        intent.putStringArrayListExtra("pages", pages);
        // Read back by finishTutorial to decide which tutorial to mark as shown.
        intent.putExtra("tour_id", tour.tourId);
        return intent;
    }

    /**
     * Lets PageChangeListener reach the private updateNavigation.
     */
    static void notifyPageSelected(TutorialActivity activity, int position) {
        activity.updateNavigation(position);
    }

    @Override
    protected void onApplyThemeResource(@NonNull Resources.Theme theme, int resid, boolean first) {
        // use the full-screen variant of the theme selected in the preferences
        switch (JoynPreferences.getIntPref(this, "pref_ui_theme", 4)) {
            case 2:
                resid = R.style.CustomTheme_LightGray_FullScreen;
                break;
            case 3:
                resid = R.style.CustomTheme_Dark_FullScreen;
                break;
            case 4:
                resid = R.style.CustomTheme_LightMagenta_FullScreen;
                break;
            // The resid passed in is replaced in every case: a missing preference reads as 4 and
            // gives light magenta, while any value other than 2, 3 or 4 gives light blue.
            default:
                resid = R.style.CustomTheme_LightBlue_FullScreen;
        }
        super.onApplyThemeResource(theme, resid, first);
    }

    /**
     * Back steps to the previous page and leaves only from the first one; for example, on page 2
     * it goes to page 1, and the activity finishes with no result set.
     */
    @Override
    public void onBackPressed() {
        if (pagerView.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            pagerView.setCurrentItem(pagerView.getCurrentItem() - 1);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Binding must come first, since every view field below is null until then.
        unbinder = ButterKnife.bind(this);

        // valueOf throws IllegalArgumentException for any name that is not a TutorialPage
        // constant.
        final ArrayList<String> pageList = getIntent().getStringArrayListExtra("pages");
        if (!CollectionUtils.isEmpty(pageList)) {
            for (String page : pageList) {
                pages.add(TutorialPage.valueOf(page));
            }
        }

        // A missing or empty list ends the activity before an adapter is set, so nothing below
        // runs.
        if (pages.isEmpty()) {
            Timber.d("Invalid tutorial call. No pages found.");
            finish();
            return;
        }

        pagerView.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
        // The true argument makes the pager draw its pages in reverse order.
        pagerView.setPageTransformer(true, new TutorialPageTransformer(this));
        pagerView.addOnPageChangeListener(new PageChangeListener(this));

        final GestureDetector gestureDetector =
            new GestureDetector(this, new SwipeGestureListener());
        // The detector gets touches only through PagerTouchListener, which passes them on the last
        // page alone.
        pagerView.setOnTouchListener(new PagerTouchListener(this, gestureDetector));

        setupIndicators();
        // With a single page, as in the IP video tour, page 0 is already the last, so done shows
        // at once.
        updateNavigation(0);
    }

   
    /**
     * Adds one dot per page, each with 5 dp of padding on both sides, but only for two or more
     * pages; with one page the container stays empty and updateIndicators returns at once.
     */
    private void setupIndicators() {
        if (pagerView.getAdapter() != null && pagerView.getAdapter().getCount() > 1) {
            final int sidePaddingPx = ViewUtils.dpToPx(this, 5.0F);
            for (int i = 0; i < pagerView.getAdapter().getCount(); ++i) {
                final ImageView indicatorView = new ImageView(this);
                indicatorView.setPadding(sidePaddingPx, 0, sidePaddingPx, 0);
                pagerIndicatorContainer.addView(indicatorView);
            }
        }
        updateIndicators(0);
    }

    /**
     * Example: with three pages, item 2 hides skip and next and shows done; items 0 and 1 show
     * skip and next.
     */
    private void updateNavigation(int currentItem) {
        updateIndicators(currentItem);

        if (currentItem == pages.size() - 1) {
            skipView.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
            doneView.setVisibility(View.VISIBLE);
        } else {
            skipView.setVisibility(View.VISIBLE);
            nextView.setVisibility(View.VISIBLE);
            doneView.setVisibility(View.GONE);
        }
    }

    /**
     * No dots means nothing to update; an item at or past the page count leaves the dots as they
     * are.
     */
    private void updateIndicators(int currentItem) {
        if (pagerIndicatorContainer.getChildCount() == 0) {
            return;
        }
        if (pagerView.getAdapter() != null &&
            currentItem < pagerView.getAdapter().getCount()) {
            for (int i = 0; i < pagerView.getAdapter().getCount(); ++i) {
                // Assumes the container's children are exactly the dots from setupIndicators, one
                // ImageView per page.
                final ImageView child = ((ImageView) pagerIndicatorContainer.getChildAt(i));
                child.setImageResource(i == currentItem
                    ? R.drawable.tutorial_page_indicator_in
                    : R.drawable.tutorial_page_indicator_out);
            }
        }
    }

    /**
     * Ends with RESULT_CANCELED, though finishTutorial still marks the tour as shown.
     */
    @OnClick(R.id.tutorial_skip)
    void skipTutorial() {
        finishTutorial(false);
    }

    /**
     * Ends with RESULT_OK; the right-to-left fling on the last page takes the same path.
     */
    @OnClick(R.id.tutorial_done)
    void doneTutorial() {
        finishTutorial(true);
    }

    /**
     * Next is hidden on the last page, so this runs only when a later page exists.
     */
    @OnClick(R.id.tutorial_next)
    void nextPage() {
        pagerView.setCurrentItem(pagerView.getCurrentItem() + 1, true);
    }

    /**
     * The tour is not passed in but read back from the intent, so the marking matches the tour the
     * activity was started for.
     */
    private void finishTutorial(boolean withSettingsSaved) {
        final TutorialTour tour;
        if (getIntent() != null) {
            // A missing extra reads as 0, giving COMPLETE, which marks nothing; the numbers must
            // match the tourId values in TutorialTour.
            switch (getIntent().getIntExtra("tour_id", 0)) {
                case 1: tour = TutorialTour.MESSAGING; break;
                case 2: tour = TutorialTour.CALLS; break;
                case 3: tour = TutorialTour.IPVIDEO; break;
                default: tour = TutorialTour.COMPLETE;
            }
        } else {
            tour = null;
        }

        // With a null tour each equals test is false, so nothing is recorded.
        if (TutorialTour.CALLS.equals(tour)) {
            JoynPreferences.markCallsTutorialShown(this);
        } else if (TutorialTour.MESSAGING.equals(tour)) {
            JoynPreferences.markMessagingTutorialShown(this);
        } else if (TutorialTour.IPVIDEO.equals(tour)) {
            JoynPreferences.markVideoTutorialShown(this);
        } 

        setResult(withSettingsSaved ? RESULT_OK : RESULT_CANCELED);
        finish();
        // Called right after finish so the fade replaces the default closing animation.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are cleared before unbind because unbind sets pagerView to null; the null
        // checks cover an onCreate that never reached the binding.
        if (pagerView != null) {
            pagerView.clearOnPageChangeListeners();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * The tourId travels in the intent as an int and is mapped back to a constant by
     * finishTutorial.
     */
    enum TutorialTour {
        /** Show complete tutorial. */
        COMPLETE(0),

        /** Show messaging tutorial. */
        MESSAGING(1),

        /** Show tutorial for precall and calls. */
        CALLS(2),

        /** Show tutorial for IP Video call. */
        IPVIDEO(3);


        /** The tour id. */
        private final int tourId;

        TutorialTour(int tourId) {
            this.tourId = tourId;
        }
    }


    /**
     * Resource ids for each page; PANORAMA has its own layout, the others share fragment_tutorial,
     * and declaration order is the COMPLETE tour's order.
     */
    private enum TutorialPage {

        /** Panorama page. */
        PANORAMA(R.layout.fragment_tutorial_panorama,
            R.drawable.tutorial_image_panorama,
            R.string.tutorial_heading1_panorama,
            R.string.tutorial_heading2_panorama,
            R.string.tutorial_text_panorama),

        /** Chat page. */
        CHAT(R.layout.fragment_tutorial,
            R.drawable.tutorial_image_chat,
            R.string.tutorial_heading1_chat,
            R.string.tutorial_heading2_chat,
            R.string.tutorial_text_chat),

        /** Message sharing page. */
        MESSAGE_SHARE(R.layout.fragment_tutorial,
            R.drawable.tutorial_image_message_share,
            R.string.tutorial_heading1_message_share,
            R.string.tutorial_heading2_message_share,
            R.string.tutorial_text_message_share),

        /** Precall page. */
        PRECALL(R.layout.fragment_tutorial,
            R.drawable.tutorial_image_precall,
            R.string.tutorial_heading1_precall,
            R.string.tutorial_heading2_precall,
            R.string.tutorial_text_precall),
        
        /** Video page. */
        VIDEO(R.layout.fragment_tutorial,
            R.drawable.tutorial_image_video,
            R.string.tutorial_heading1_video,
            R.string.tutorial_heading2_video,
            R.string.tutorial_text_video),

        /** Call page. */
        CALL(R.layout.fragment_tutorial,
            R.drawable.tutorial_image_call,
            R.string.tutorial_heading1_call,
            R.string.tutorial_heading2_call,
            R.string.tutorial_text_call),

        /** IP Call page. */
        IPCALL(R.layout.fragment_tutorial,
                R.drawable.tutorial_image_ipcall,
                R.string.tutorial_heading1_ipcall,
                R.string.tutorial_heading2_ipcall,
                R.string.tutorial_text_ipcall);


          /** Resource id for the layout. */
        @LayoutRes private final int layoutRes;

        /** Resource id for the drawable. */
        @DrawableRes private final int drawableRes;

        /** Resource id for the first headline. */
        @StringRes private final int heading1Res;

        /** Resource id for the second headline. */
        @StringRes private final int heading2Res;

        /** Resource id for the text. */
        @StringRes private final int textRes;

        TutorialPage(@LayoutRes int layoutRes,
                     @DrawableRes int drawableRes,
                     @StringRes int heading1Res,
                     @StringRes int heading2Res,
                     @StringRes int textRes) {
            this.layoutRes = layoutRes;
            this.drawableRes = drawableRes;
            this.heading1Res = heading1Res;
            this.heading2Res = heading2Res;
            this.textRes = textRes;
        }
    }


    /**
     * Resource ids travel in the arguments Bundle, which the framework keeps when it recreates the
     * fragment with its no-argument constructor.
     */
    public static final class TutorialPageFragment extends Fragment {

        public static TutorialPageFragment newInstance(TutorialPage page) {
            final TutorialPageFragment fragment = new TutorialPageFragment();
            final Bundle arguments = new Bundle();
            arguments.putInt("layoutId", page.layoutRes);
            arguments.putInt("drawableId", page.drawableRes);
            arguments.putInt("heading1Id", page.heading1Res);
            arguments.putInt("heading2Id", page.heading2Res);
            arguments.putInt("textId", page.textRes);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public final View onCreateView(@NonNull LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            // Without arguments there is nothing to show, so no view is created.
            if (getArguments() == null) {
                return null;
            }

            // Any layout given must be a ViewGroup holding an image and three text views with the
            // ids looked up below.
            final ViewGroup layout =
                (ViewGroup) inflater.inflate(getArguments().getInt("layoutId", -1), container, false);

            final ImageView tutorialImage = layout.findViewById(R.id.tutorial_page_image);
            tutorialImage.setImageResource(getArguments().getInt("drawableId", -1));

            final TextView heading1 = layout.findViewById(R.id.tutorial_page_heading1);
            heading1.setText(getArguments().getInt("heading1Id", -1));

            final TextView heading2 = layout.findViewById(R.id.tutorial_page_heading2);
            heading2.setText(getArguments().getInt("heading2Id", -1));

            final TextView text = layout.findViewById(R.id.tutorial_page_text);
            text.setText(getArguments().getInt("textId", -1));

            return layout;
        }
    }


    /**
     * An inner class so it reads the activity's pages list; each call to getItem builds a new
     * fragment for that page.
     */
    public final class TutorialPagerAdapter extends SafeFragmentStatePagerAdapter {

         private TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return pages.size();
        }

        @Override
        public final Fragment getItem(int position) {
            return TutorialPageFragment.newInstance(pages.get(position));
        }
    }


    /**
     * Recognises a mostly horizontal right-to-left fling and treats it as finishing the tutorial;
     * it only sees touches made on the last page.
     */
    private final class SwipeGestureListener
        extends GestureDetector.SimpleOnGestureListener {

        private int pagingTouchSlop;

        private int minFlingVelocity;

        private int maxVerticalOffset;

        SwipeGestureListener() {
            final ViewConfiguration vc = ViewConfiguration.get(getBaseContext());
            // Touch slop and minimum fling velocity come from the system configuration, scaled for
            // screen density.
            this.pagingTouchSlop = vc.getScaledPagingTouchSlop();
            this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();
            // The vertical limit is a fixed 250 pixels, not scaled for density.
            this.maxVerticalOffset = 250;
        }


        @Override
        public final boolean onFling(MotionEvent downMotionEvent,
                                      MotionEvent upMotionEvent,
                                      float velocityX,
                                      float velocityY) {
            if (downMotionEvent == null || upMotionEvent == null) {
                return false;
            }

            // Example: a down at y 400 and an up at y 700 drift 300 pixels, more than 250, so the
            // fling is ignored.
            if (Math.abs(downMotionEvent.getY() - upMotionEvent.getY()) > maxVerticalOffset) {
                return false;
            }

            // Positive when the finger moved left; a down at x 600 and an up at x 300 gives 300,
            // which finishes if it exceeds the slop and the horizontal speed beats the minimum.
            final float distance = downMotionEvent.getX() - upMotionEvent.getX();
            if (distance > this.pagingTouchSlop && Math.abs(velocityX) > this.minFlingVelocity) {
                Timber.i("Right to left swipe: finish tutorial");
                finishTutorial(true);
                // The method returns false whether or not the tutorial finished.
                return false;
            }

            return false;
        }
    }
}
