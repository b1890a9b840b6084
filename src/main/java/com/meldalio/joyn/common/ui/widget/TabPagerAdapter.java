/*
 * FragmentPagerAdapter over a list of tabs, each holding a tab id, a title string resource, the
 * fragment's class and the current fragment. Tabs are appended with addTab, and a tab's list index
 * is its page position. The tab id serves as the item id, and findTabPosition maps an id back to
 * its index. instantiateItem records the fragment the superclass returns and destroyItem clears
 * it, so the fragment slot follows the live page.
 */
package com.meldalio.joyn.common.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class TabPagerAdapter extends FragmentPagerAdapter {
  private final Context context;
  private final List<TabInfo> tabs;

  public TabPagerAdapter(Context context, FragmentManager manager) {
    super(manager);
    tabs = new ArrayList<>();
    this.context = context;
  }

  /**
   * Returns -1 for an empty list or a negative position; callers must keep a position below
   * getCount(), since get() throws past the end.
   */
  @IdRes
  private int getTabId(int position) {
    if (getCount() != 0) {
      if (position >= 0) {
          return tabs.get(position).tabId;
      }
    }
    return -1;
  }

  @NonNull
  public final Class<? extends Fragment> getItemClass(int position) {
    if (getCount() != 0 && position >= 0) {
      return tabs.get(position).fragmentClass;
    }
    // When there is no tab, the caller gets PlaceholderFragment's class, so the result is never
    // null.
    return PlaceholderFragment.class;
  }

  /**
   * No method here removes tabs, so each call appends a page after the existing ones.
   */
  public final void addTab(@IdRes int tabId, Fragment fragment,
                           @StringRes int titleResId) { tabs.add(new TabInfo(tabId, titleResId, fragment)); }

  /**
   * Linear scan that returns the first matching index, or -1 if none matches; when ids are
   * duplicated, later tabs with that id are never returned.
   */
  public final int findTabPosition(@IdRes int tabId) {
    for (int i = 0; i < tabs.size(); i++) {
      if (getTabId(i) == tabId) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    // The slot is cleared before the superclass detaches the fragment, so getItem returns null for
    // this page until it is instantiated again.
    tabs.get(position).fragment = null;
    super.destroyItem(container, position, object);
  }

  @Override
  public final int getCount() {
    return tabs.size();
  }

  @Override
  @Nullable
  public final Fragment getItem(int position) {
    // FragmentPagerAdapter.instantiateItem calls this only when the manager holds no fragment
    // tagged with this page's item id.
    if (getCount() != 0 && position >= 0) {
      return tabs.get(position).fragment;
    }
    return null;
  }

  @Override
  public final long getItemId(int position) {
    // FragmentPagerAdapter builds the fragment tag from this id, so a tab's fragment is found
    // again by tab id rather than by position; an empty list or a negative position gives -1.
    return getTabId(position);
  }

  @Override
  @Nullable
  public final CharSequence getPageTitle(int position) {
    if (getCount() != 0 && position >= 0) {
      return context.getString((tabs.get(position)).titleResId);
    }
    return null;
  }

  @Override
  public final Object instantiateItem(ViewGroup container, int position) {
    // The superclass may reattach a fragment it finds by tag instead of calling getItem, so the
    // instance it returns is the one recorded.
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    tabs.get(position).fragment = fragment;
    return fragment;
  }

  @SuppressLint({"ValidFragment"})
  public static class PlaceholderFragment extends Fragment {
    // The private constructor leaves only the class object in use here, as the fallback from
    // getItemClass.
    private PlaceholderFragment() {}
  }

  /**
   * Per-tab record in which fragment is the only mutable field, swapped by instantiateItem and
   * destroyItem.
   */
  final class TabInfo {
    @StringRes final int titleResId;
    @Nullable Fragment fragment;
    @NonNull final Class<? extends Fragment> fragmentClass;
    @IdRes final int tabId;

    public TabInfo(@IdRes int tabId, @StringRes int titleResId, @NonNull Fragment fragment) {
      this.tabId = tabId;
      this.titleResId = titleResId;
      this.fragment = fragment;
      // The class is read once from the given fragment, so it stays available after the fragment
      // slot is cleared.
      fragmentClass = fragment.getClass();
    }
  }
}
