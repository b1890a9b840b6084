/*
 * Hosts a tabbed, swipeable emoji menu whose height is animated between zero and EmojiManager's
 * expanded height when shown or hidden. initMenu must run first: it inflates the layout, builds
 * one page per category and links the tabs to the pager. While there are no recent emoji, the
 * "recent" page is left out and the view subscribes to EventBus, so the first recent-emoji event
 * can insert that page at the front. The subscription ends then, or when the view is detached.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.meldalio.rcslib.R;

import com.meldalio.rcslib.ui.mediamenu.item.MenuDivider;
import com.meldalio.rcslib.ui.widget.TintImageView;
import com.meldalio.rcslib.utils.ColorValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmojiMenuContainer extends FrameLayout
{
	private EmojiViewPager viewPager;
	private TabLayout tabLayout;
	private ColorStateList tabColors;
	private int selectedTabColor = Color.WHITE;
	private EmojiPagerAdapter pagerAdapter;

	/**
	 * Static, so every instance shares it; each initMenu call replaces it with a blocker for its
	 * own pager and passes it to EmojiListFragment.
	 */
	private static EmojiListFragment.TouchBlocker touchListener;

	public EmojiMenuContainer(Context context)
	{
		super(context);
	}

	public EmojiMenuContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmojiMenuContainer, 0, 0);

		if (typedArray.hasValue(R.styleable.EmojiMenuContainer_emojiTabSelectedColor))
		{
			selectedTabColor = typedArray.getColor(R.styleable.EmojiMenuContainer_emojiTabSelectedColor, Color.WHITE);
		}

		typedArray.recycle();
	}

	private void animateHeight(int from, int to, @NonNull AnimatorListenerAdapter listener)
	{
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.addUpdateListener(new HeightAnimatorListener(this));
		animator.setInterpolator(new LinearOutSlowInInterpolator());
		animator.addListener(listener);
		animator.setDuration(500L);
		animator.start();
	}

	private void setupTabs()
	{
		for (int i = 0; i < tabLayout.getTabCount(); i++)
		{
			// TabLayout rebuilds its tabs from the pager, which drops custom views, so this runs
			// after every adapter change and sets each tab's view, category icon and colour tint.
			tabLayout.getTabAt(i).setCustomView(R.layout.emoji_tab_view).setIcon(pagerAdapter.getPageIconRes(i));
			((TintImageView) tabLayout.getTabAt(i).getCustomView()).setBackgroundTint(new ColorValue(tabColors));
		}
	}

	public final void showMenu()
	{
		if (getVisibility() == GONE)
		{
			animateHeight(0, EmojiManager.getMenuExpandedHeight(), new ShowAnimatorListener(this));
		}
	}

	public final void initMenu(@NonNull FragmentManager fragmentManager)
	{
		LayoutInflater.from(getContext()).inflate(R.layout.emoji_menu, this, true);
		tabLayout = (TabLayout) findViewById(R.id.emoji_menu_tab_layout);
		tabLayout.setSelectedTabIndicatorColor(selectedTabColor);

		// Selected tabs use the configured colour, white unless emojiTabSelectedColor is set;
		// every other state matches the empty state set and gets a fixed grey.
		tabColors = new ColorStateList(new int[][] { new int[] { android.R.attr.state_selected }, new int[] {} },
															new int[] { selectedTabColor, Color.parseColor("#FFAEAEAE") });

		viewPager = (EmojiViewPager) findViewById(R.id.emoji_menu_view_pager);
		touchListener = new PagerListener(viewPager);
		List<EmojiListFragment> pages = new ArrayList<>();

		boolean hasRecentList = EmojiManager.hasRecentEmoji();
		for (EmojiCategory emojiMenu : EmojiManager.getEmojiMenus())
		{
			// The category named "recent" is skipped while EmojiManager reports no recent emoji.
			if (hasRecentList || !TextUtils.equals(emojiMenu.getName(), "recent"))
			{
				EmojiListFragment fragment = EmojiListFragment.newInstance(emojiMenu);
				EmojiListFragment.setTouchBlockerFactory(touchListener);
				pages.add(fragment);
			}
		}

		pagerAdapter = new EmojiPagerAdapter(pages, fragmentManager);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		setupTabs();

		// The isRegistered check matters because EventBus throws on a second register of the same
		// subscriber, which a repeated initMenu call would otherwise cause.
		if (!hasRecentList && !EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}

	public final void hideMenu()
	{
		if (getVisibility() == VISIBLE)
		{
			animateHeight(EmojiManager.getMenuExpandedHeight(), 0, new HideAnimatorListener(this));
		}
	}

	@SuppressWarnings("ConstantConditions")
	@Override protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	@SuppressWarnings("ConstantConditions") public void onRecentEmojiUpdated(MenuDivider event)
	{
		if (EmojiManager.hasRecentEmoji())
		{
			EmojiListFragment fragment = EmojiListFragment
																																											.newInstance(EmojiManager.getEmojiMenus().get(0));
			EmojiListFragment.setTouchBlockerFactory(touchListener);
			// The new page goes in at index 0 and shifts every other page right by one, so the
			// current index is read first and restored plus one; for example, page 2 becomes page
			// 3 and stays on screen.
			int currentItem = viewPager.getCurrentItem();
			pagerAdapter.addPage(fragment);

			viewPager.setAdapter(pagerAdapter);
			setupTabs();
			viewPager.setCurrentItem(currentItem + 1, false);
			// Once the recent page exists no further events are needed; events that arrive while
			// hasRecentEmoji is still false are ignored.
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Holds the pager weakly so the shared static blocker does not keep it alive; once the pager
	 * is collected, calls do nothing.
	 */
	private static final class PagerListener implements EmojiListFragment.TouchBlocker
	{
		final WeakReference<EmojiViewPager> pagerRef;

		PagerListener(EmojiViewPager pager)
		{
			pagerRef = new WeakReference<>(pager);
		}

		@Override public final void setTouchListener(boolean enabled, View.OnTouchListener listener)
		{
			EmojiViewPager pager = pagerRef.get();
			if (pager != null)
			{
				pager.setSwipeEnabled(enabled);
				pager.setOnTouchListener(listener);
				pager.setTouchListener(listener);
			}
		}
	}
}
