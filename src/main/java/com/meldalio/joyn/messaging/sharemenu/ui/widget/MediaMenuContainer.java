/*
 * A FrameLayout that holds a pager of media menu options with a tab strip above it, and slides its
 * own height open and closed. setup must run before any other public method, because it inflates
 * the layout, binds the pager and tab views, and creates the adapter that the other methods use.
 * updateItems rebuilds the adapter's pages and then the tabs. setSelectedItem and getSelectedItem
 * map between an option object and its pager position. show and hide animate the height between 0
 * and EmojiManager's expanded menu height, and the current visibility decides whether either one
 * acts.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.sharemenu.MediaMenuOption;
import com.meldalio.joyn.messaging.sharemenu.MenuOption;
import com.meldalio.joyn.messaging.sharemenu.ui.adapters.ShareMenuPagerAdapter;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.List;

public class MediaMenuContainer extends FrameLayout {
    /**
     * Filled by ButterKnife.bind in setup, so this and tabLayout stay null until setup has run.
     */
    @BindView(R.id.media_menu_view_pager)
    ViewPager viewPager;
    @BindView(R.id.media_menu_tab_layout)
    MenuTabLayout tabLayout;

    /**
     * Created in setup; updateItems, setSelectedItem and getSelectedItem dereference it without a
     * null check.
     */
    private ShareMenuPagerAdapter adapter;

    public MediaMenuContainer(Context context) {
        super(context);
    }

    public MediaMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Produces integer heights from from to to over 500 ms with LinearOutSlowIn easing. Each frame
     * goes to a MediaMenuHeightListener bound to this container, and listener gets the start and
     * end callbacks, so show and hide differ only in direction and listener.
     */
    private void animateHeight(int from, int to, @NonNull AnimatorListenerAdapter listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new MediaMenuHeightListener(this));
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.addListener(listener);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Replaces the menu's content with the given items.
     *
     * @param items the new menu items
     * @return true, iff the items have changed
     */
    public final boolean updateItems(@Nullable List<MenuOption> items) {
        // When the adapter reports that it already matches items, nothing is rebuilt and false is
        // returned.
        if (!adapter.matchesOptions(items)) {
            // Old pages are cleared and announced before any new ones are added, so no stale page
            // survives a rebuild.
            if (adapter.hasOptions()) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }

            // A null list leaves the adapter cleared, leaves tab visibility as it was, and still
            // returns true.
            if (items != null) {
                for (MenuOption i : items) {
                    // Every item must be a MediaMenuOption, or the cast throws ClassCastException.
                    MediaMenuOption it = (MediaMenuOption) i;
                    // Items the adapter already contains are skipped, so a repeated option gets
                    // only one page.
                    if (!adapter.containsOption(it)) {
                        adapter.addOption(it);
                    }
                }

                adapter.notifyDataSetChanged();
                // Runs after notifyDataSetChanged so the rebuilt tabs match the new page count.
                tabLayout.setupWithViewPager(viewPager);

                // A single item hides the tab strip, for example 1 item gives GONE and 3 items
                // give VISIBLE.
                ViewUtils.setVisibilityIfChanged(tabLayout, items.size() > 1 ? VISIBLE : GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * Selects the given item, if it is one of the menu's items.
     *
     * @param newItem the item to select, may be null
     */
    public final void setSelectedItem(@Nullable MediaMenuOption newItem) {
        if (adapter.hasOptions() && newItem != null) {
            // The bound is the count of the same adapter that setup attached to viewPager.
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                final MediaMenuOption current = (MediaMenuOption) adapter.getOption(i);
                // Compares by identity, so an equal but different MediaMenuOption instance is
                // never selected.
                if (current == newItem) {
                    viewPager.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Adds a {@link ViewPager.OnPageChangeListener} to the internal
     * {@link ViewPager}.
     *
     * @param listener the new listener
     */
    public final void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    /**
     * Inflates the menu.
     */
    public final void setup(@NonNull FragmentManager fragmentManager,
                            @NonNull ShareMenuPagerAdapter.FragmentFactory optionFactory) {
        // Attaches the inflated layout to this view, which must happen before bind can find the
        // two child views by id.
        LayoutInflater.from(getContext()).inflate(R.layout.media_menu, this, true);
        ButterKnife.bind(this);

        tabLayout.removeAllTabs();

        adapter = new ShareMenuPagerAdapter(fragmentManager, optionFactory);
        viewPager.setAdapter(adapter);
        // Hands the adapter to the tab layout and builds its tabs from the still empty pager.
        tabLayout.bindPager(viewPager, adapter);
    }

    /**
     * Shows the menu.
     */
    public final void show() {
        // Only a GONE menu opens; VISIBLE or INVISIBLE menus are left as they are.
        if (getVisibility() == View.GONE) {
            animateHeight(0, EmojiManager.getMenuExpandedHeight(), new MediaMenuShowListener(this));
        }
    }

    /**
     * Hides the menu.
     */
    public final void hide() {
        // Only a VISIBLE menu closes, so repeated calls do not restart the animation.
        if (getVisibility() == View.VISIBLE) {
            animateHeight(EmojiManager.getMenuExpandedHeight(), 0, new MediaMenuHideListener(this));
        }
    }

    /**
     * @return current active item selection
     */
    public final MediaMenuOption getSelectedItem() {
        if (adapter.hasOptions()) {
            // Returns the option at the pager's current position; with no options, null is
            // returned.
            return (MediaMenuOption) adapter.getOption(viewPager.getCurrentItem());
        } else {
            return null;
        }
    }
}
