package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.sharemenu.MenuOption;
import com.meldalio.joyn.messaging.sharemenu.ShareOption;
import com.meldalio.joyn.messaging.sharemenu.ui.adapters.ShareMenuPagerAdapter;
import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuViewPager.PageHeightListener;
import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuViewPager.PageHeightState;

import java.util.List;

/**
 * Tabbed share menu that shows expandable content for each tab.
 */
public class ShareMenuView extends FrameLayout implements PageHeightListener {
    //region --Members...
    //========================================================================================
    ShareMenuListener listener;

    private ShareMenuViewPager pager;
    private MenuTabLayout tabLayout;
    private View[] translatedViews;
    //endregion

    //region --Constructors and layout...
    //========================================================================================
    public ShareMenuView(Context context) {
        super(context);
        init(context);
    }

    public ShareMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The pager reports height states back to this view through PageHeightListener. The page
     * listener and the minimum height are set once here.
     */
    private void init(Context context) {
        inflate(context, R.layout.share_menu, this);

        tabLayout = (MenuTabLayout) findViewById(R.id.tabLayout);
        tabLayout.removeAllTabs();
        pager = (ShareMenuViewPager) findViewById(R.id.viewPager);
        pager.setStateListener(this);
        pager.addOnPageChangeListener(new ShareMenuViewPageListener(this));
        pager.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.chat_input_min_height));
    }
    //endregion

    //region --Logic...
    //========================================================================================
    public final void setTranslatedViews(View... views) {
        // The array is kept as given. applyTranslation iterates it, so it must be set before the
        // menu first collapses.
        translatedViews = views;
    }

    /**
     * Sets the page back to position 0.
     */
    public final void resetPage() {
        pager.setCurrentItem(0, true);
    }

    /**
     * Reset to original values.
     */
    public final void reset() {
        // Clears any collapse offset and shows the menu expanded, not full screen. Without tabs,
        // show() does nothing.
        setTranslationY(0);
        show(false);
    }

    /**
     * Sets a listener.
     */
    public final void setListener(ShareMenuListener listener) {
        this.listener = listener;
    }

    /**
     * @return whether the menu is in collapsed state
     */
    public final boolean isCollapsed() {
        return pager.getState() == PageHeightState.COLLAPSED;
    }

    /**
     * @return whether the menu is in full screen state
     */
    public final boolean isFullScreen() {
        return pager.getState() == PageHeightState.FULL_SCREEN;
    }

    /**
     * @return whether the menu is in expanded state
     */
    public final boolean isExpanded() {
        return pager.getState() == PageHeightState.EXPANDED;
    }

    /**
     * @return the currently selected page
     */
    public final ShareOption getCurrentPage() {
        // Returns null while the adapter has no options.
        if (pager.getPagerAdapter().hasOptions()) {
            return (ShareOption) pager.getPagerAdapter().getOption(pager.getCurrentItem());
        } else {
            return null;
        }
    }

    /**
     * Shows and animates the menu, if it has any tabs.
     *
     * @param transition
     *            {@code true} to expand to full screen, {@code false} to the expanded state
     */
    public final void show(boolean transition) {
        // Without tabs, visibility and height stay unchanged.
        if (tabLayout.getTabCount() > 0) {
            setVisibility(VISIBLE);
            pager.expandTo(transition);
        }
    }

    /**
     * Animates the menu to be closed.
     */
    public final void collapse() {
        pager.collapse();
    }

    /**
     * Apply any translation to all views given at {@link #setTranslatedViews(View...)}.
     *
     * @param translate
     *            {@code px} to translate views
     */
    private void applyTranslation(int translate) {
        // The listed views and this view always move by the same number of pixels.
        for (View v : translatedViews) {
            v.setTranslationY(translate);
        }

        setTranslationY(translate);
    }

    /**
     * Replaces the menu's content with the given items.
     *
     * @param items
     *            the new menu items
     */
    public final void setItems(@Nullable List<MenuOption> items) {
        // Same rules as MediaMenuContainer.updateItems: duplicate items are added once, and null
        // items leave the menu empty. There is no return value and no tab visibility change.
        if (!pager.getPagerAdapter().matchesOptions(items)) {
            if (pager.getPagerAdapter().hasOptions()) {
                pager.getPagerAdapter().clear();
                pager.getPagerAdapter().notifyDataSetChanged();
            }

            if (items != null) {
                for (MenuOption i : items) {
                    ShareOption it = (ShareOption) i;
                    if (!pager.getPagerAdapter().containsOption(it)) {
                        pager.getPagerAdapter().addOption(it);
                    }
                }

                pager.getPagerAdapter().notifyDataSetChanged();
                tabLayout.setupWithViewPager(pager);
            }
        }
    }

    /**
     * Replaces the adapter for the content view pager.
     *
     * @param adapter
     *            the new adapter
     */
    public final void setAdapter(ShareMenuPagerAdapter adapter) {
        // The pager and the tab layout share one adapter. Binding tabs after setAdapter builds
        // them from the pager's new content.
        pager.setAdapter(adapter);
        tabLayout.bindPager(pager, adapter);
    }

    //endregion

    //region --State and Listener logic...
    //========================================================================================
    @Override
    public final void onStateChanged(PageHeightState state) {
        switch (state) {
            case EXPANDED:
                if (listener != null) {
                    listener.onExpanded();
                }
                break;
            case COLLAPSED:
                // On collapse, the offset is cleared before hiding, so the next show starts
                // untranslated.
                applyTranslation(0);
                setVisibility(View.GONE);
                if (listener != null) {
                    listener.onCollapsed();
                }
                break;
            case FULL_SCREEN:
                if (listener != null) {
                    listener.onFullScreen();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStateScrolled(PageHeightState state, int scrollHeight) {
        // While collapsing, once the remaining height is at most the tab bar height, the views
        // shift down by the difference. For example, a 48 px tab bar and a 20 px scroll height
        // give a 28 px shift, and 0 gives the full 48 px.
        if (state == PageHeightState.COLLAPSING && scrollHeight <= tabLayout.getHeight()) {
            applyTranslation(tabLayout.getHeight() - scrollHeight);
        }
    }

    /**
     * Listener for state changes of the menu.
     */
    public interface ShareMenuListener {
        /**
         * Called when the menu has completely expanded into fullscreen.
         */
        void onFullScreen();

        /**
         * Called when the menu has completely expanded.
         */
        void onExpanded();

        /**
         * Called when the menu has completely collapsed.
         */
        void onCollapsed();

        /**
         * Called when another page of the menu was selected.
         */
        void onPageChanged();
    }
    //endregion
}
