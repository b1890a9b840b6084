/*
 * Supplies the emoji menu's list fragments to a ViewPager and reads each page's tab icon from the
 * EmojiCategory stored under "extra_page" in its arguments.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;
import timber.log.Timber;

public final class EmojiPagerAdapter extends CachedFragmentPagerAdapter
{
	private List<EmojiListFragment> pages;

	public EmojiPagerAdapter(List<EmojiListFragment> displayItems, FragmentManager fm)
	{
		super(fm);
		this.pages = displayItems;
	}

	@DrawableRes final int getPageIconRes(int position)
	{
		return ((EmojiCategory) pages.get(position).getArguments().getSerializable("extra_page")).getIconRes();
	}

	public final void addPage(EmojiListFragment page)
	{
		// Inserts at the front, so every existing page index grows by one; the caller resets the
		// adapter and moves the current item.
		pages.add(0, page);
	}

	@Override public final int getCount()
	{
		return pages == null ? 0 : pages.size();
	}

	@SuppressWarnings("ConstantConditions") @Override public final CharSequence getPageTitle(int position)
	{
		return null;
	}

	@Override public final Fragment getItem(int position)
	{
		return pages.get(position);
	}

	@Override public final void restoreState(Parcelable state, ClassLoader loader)
	{
		try
		{
			// A null pointer during restore is logged and dropped, so the pager starts with fresh
			// state instead of crashing.
			super.restoreState(state, loader);
		}
		catch (NullPointerException e)
		{
			Timber.w("Unable to restore adapter and pager state", e);
		}
	}
}
