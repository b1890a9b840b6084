/*
 * Feeds the share menu pager from an ordered list of menu options, building each page's fragment
 * lazily through a FragmentFactory and caching it on the option's entry. Options are added with
 * addOption and dropped with clear, and getCount, getOption and getIconRes read the same list by
 * position. An option with CAMERA's id first looks for a QuickCameraFragment already held by the
 * FragmentManager, so that fragment is reused rather than a new one being built. getItem never
 * returns null and falls back to a plain Fragment.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.adapters;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

import com.meldalio.joyn.messaging.sharemenu.MenuOption;
import com.meldalio.joyn.messaging.sharemenu.ShareOption;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.QuickCameraFragment;
import com.meldalio.rcslib.ui.mediamenu.CachedFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ShareMenuPagerAdapter extends CachedFragmentPagerAdapter {

    /**
     * Holds one option and the fragment made for it; equality and hash depend only on the option,
     * compared by reference.
     */
    private static final class OptionEntry {

        private Fragment fragment;
        private final MenuOption option;

        public OptionEntry(MenuOption option) {
            this.option = option;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }
        
        public MenuOption getOption() {
            return option;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || !Intrinsics.areEqual(this.getClass(), obj.getClass())) {
                return false;
            }
            OptionEntry other = (OptionEntry) obj;
            return option == other.option;
        }

        @Override
        public int hashCode() {
            return option != null ? option.hashCode() : 0;
        }
    }

    public interface FragmentFactory {
        Fragment createFragment(MenuOption option);
    }

    private final ArrayList<OptionEntry> entries;

    private final FragmentFactory optionsFactory;

    private final FragmentManager fragmentManager;

    public ShareMenuPagerAdapter(final FragmentManager fm, FragmentFactory optionsFactory) {

        super(fm);

        this.fragmentManager = fm;
        this.optionsFactory = optionsFactory;
        this.entries = new ArrayList<>();
    }

    private OptionEntry getEntry(final int position) {
        // Returns null only when the list is empty; an out-of-range position on a non-empty list
        // throws IndexOutOfBoundsException.
        return entries.isEmpty() ? null : entries.get(position);
    }

    public MenuOption getOption(final int position) {
        OptionEntry entry = getEntry(position);
        if (entry != null) {
            return entry.getOption();
        }
        return null;
    }

    @Override
    public Fragment getItem(final int position) {
        OptionEntry entry = getEntry(position);
        if (entry != null) {
            MenuOption option = entry.getOption();
            // Rescans the FragmentManager on each call and overwrites the cached fragment, even
            // with null. For example, if no QuickCameraFragment is registered, the entry's
            // fragment becomes null and the factory below builds another one; once one is
            // registered, that one is returned.
            if (option != null && option.getId() == ShareOption.CAMERA.getId()) {
                Fragment cameraFragment = null;
                if(fragmentManager != null) {
                    List<Fragment> fragments = fragmentManager.getFragments();
                    if (fragments != null) {
                        for(Fragment frag : fragments) {
                            if(frag instanceof QuickCameraFragment) {
                                cameraFragment = frag;
                                break;
                            }
                        }
                    }
                }
                entry.setFragment(cameraFragment);
            }
        }
        // Non-camera entries reach the factory only on their first request; later calls return the
        // cached fragment.
        if ((entry != null ? entry.getFragment() : null) == null) {
            if (entry != null) {
                MenuOption option = entry.getOption();
                if (option != null) {
                    entry.setFragment(optionsFactory.createFragment(option));
                }
            }
        }
        if (entry != null) {
            Fragment resultFragment = entry.getFragment();
            // A null entry, a null option or a null factory result all end in a new empty
            // Fragment.
            return resultFragment != null ? resultFragment : new Fragment();
        } else {
            return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    /**
     * Drops the entries and their cached fragments from this list only; fragments already in the
     * FragmentManager are not touched here.
     */
    public void clear() {
        entries.clear();
    }

    public void addOption(MenuOption option) {
        // Duplicates are accepted; each one gets its own entry and page.
        entries.add(new OptionEntry(option));
    }

    /**
     * True when both are empty, or when the sizes match and each given option is found by
     * containsOption. Membership is checked in one direction only, so [A, A] matches entries [A,
     * B].
     */
    public boolean matchesOptions(List<? extends MenuOption> otherOptions) {
        if (otherOptions == null || otherOptions.isEmpty()) {
            return entries.isEmpty();
        } else if (otherOptions.size() == entries.size()) {
            for (MenuOption option : otherOptions) {
                if (!containsOption(option)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @DrawableRes
    public int getIconRes(int position) {
        MenuOption option = getOption(position);
        // Returns 0 when the list is empty or the entry's option is null.
        return (option != null ? option.getIconRes() : 0);
    }

    public boolean hasOptions() {
        return !entries.isEmpty();
    }

    public boolean containsOption(MenuOption option) {
        Iterable<OptionEntry> entryList = entries;
        // Intrinsics.areEqual is a null-safe equals, so a null argument matches an entry whose
        // option is null.
        if (!(entryList instanceof Collection && ((Collection<?>) entryList).isEmpty())) {
            Iterator<OptionEntry> entryIterator = entryList.iterator();
            while (entryIterator.hasNext()) {
                OptionEntry entry = entryIterator.next();
                if (Intrinsics.areEqual(entry.getOption(), option)) {
                    return true;
                }
            }
        }
        return false;
    }
}
