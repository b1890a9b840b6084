/*
 * Hosts the sticker pages: a ViewPager with a tab strip whose icons are tinted by selection. init
 * inflates the layout, builds the tab colors and calls setupPages. setupPages builds the adapter
 * from the sticker set options, leaving out the recent set when there are no recent stickers. In
 * that case the container listens on the default EventBus. When recent stickers appear, it adds
 * the recent set, rebuilds the tabs and stops listening. It also unregisters when detached.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.sharemenu.MediaUriListener;
import com.meldalio.joyn.messaging.sharemenu.StickerSetOption;
import com.meldalio.joyn.messaging.sharemenu.ui.adapters.StickerPagerAdapter;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;
import com.meldalio.rcslib.ui.mediamenu.item.MenuSpacer;
import com.meldalio.rcslib.ui.widget.TintImageView;
import com.meldalio.rcslib.utils.ColorValue;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Container for the sticker menu pages, shown in a {@link android.support.v4.view.ViewPager} with tabs.
 */
public class StickersMenuContainer extends LinearLayout {

    /**
     * The tab layout and pager stay null until init inflates the layout.
     */
    private TabLayout tabLayout;

    private ViewPager pager;

    /**
     * The adapter is rebuilt by setupPages and extended in onRecentStickersUpdated.
     */
    private StickerPagerAdapter adapter;
    /**
     * The tint used for each tab's background, chosen by whether the tab is selected.
     */
    private ColorStateList tabColors;
    /**
     * The listener is handed to each new adapter. It is stored before setupPages runs, so the
     * adapter receives it.
     */
    private MediaUriListener listener;

    public StickersMenuContainer(Context context) {
        super(context);
    }

    public StickersMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives each tab the custom tab view, the adapter's icon for that position and the shared
     * tint. It has to run after the tabs are built from the pager, or the custom views are lost.
     */
    private void refreshTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The root of the custom tab layout must be a TintImageView, or the cast below throws.
            tabLayout.getTabAt(i).setCustomView(R.layout.emoji_tab_view).setIcon(adapter.getIconRes(i));
            ((TintImageView) tabLayout.getTabAt(i).getCustomView())
                    .setBackgroundTint(new ColorValue(tabColors));
        }
    }

    /**
     * Options keep the order StickerSetOption.getAll returns. Calling this again replaces the
     * adapter and the tabs.
     */
    public final void setupPages(@NonNull FragmentManager fragmentManager) {
        List<StickerSetOption> options = new ArrayList<>();
        for (StickerSetOption option:StickerSetOption.getAll()) {
            // The recent set is left out while there are no recent stickers.
            if(option.equals(StickerSetOption.RECENT_STICKERS) && !EmojiManager.hasRecentStickers()) {
                continue;
            }
            options.add(option);
        }
        adapter = new StickerPagerAdapter(fragmentManager, options, listener);
        // The adapter is set before setupWithViewPager, so the tabs are created from its pages.
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        refreshTabs();
    }

    /**
     * Must be called once before anything else touches the pager or tabs, because it creates them.
     */
    public final void init(@NonNull FragmentManager fragmentManager, MediaUriListener listener) {
        this.listener = listener;
        inflate(getContext(), R.layout.stickers_menu_container, this);
        pager = (ViewPager) findViewById(R.id.stickers_menu_view_pager);
        tabLayout = (TabLayout) findViewById(R.id.stickers_menu_tab_layout);
        // Specs are matched in order, and the empty spec matches every state. Selected tabs get
        // the theme's primary color, and all others get a fixed color.
        tabColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{ViewUtils.resolveThemeAttr(getContext(), R.attr.customPrimaryColor), Color.parseColor("#FFAEAEAE")}
        );
        setupPages(fragmentManager);

        // Wait for recent stickers so their tab can be added later
        if(!EmojiManager.hasRecentStickers() && !EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check stops a second init from registering twice, which EventBus
            // rejects with an exception.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops events from reaching a view that is off screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN thread mode lets this handler change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecentStickersUpdated(MenuSpacer spacer) {
        if(EmojiManager.hasRecentStickers()) {
            // The page index is read before the adapter is reset.
            int currentItem = pager.getCurrentItem();
            adapter.addOption(StickerSetOption.RECENT_STICKERS);
            // Setting the adapter again makes the pager rebuild its pages. The tab layout then
            // repopulates, and refreshTabs restores the custom tab views.
            pager.setAdapter(adapter);
            refreshTabs();
            // The saved index moves up by one, with no animation. Example: on page 2 before the
            // update, page 3 is selected after it. This keeps the same set in view if the recent
            // tab is placed ahead of it.
            pager.setCurrentItem(currentItem+1, false);
            // Unregistering here means the recent tab is added only once. If there are still no
            // recent stickers, the container keeps listening.
            EventBus.getDefault().unregister(this);
        }
    }

}
