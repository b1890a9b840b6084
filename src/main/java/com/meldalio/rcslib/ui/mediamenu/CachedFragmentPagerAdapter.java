/*
 * Keeps a position-keyed cache of the fragments this state-saving pager adapter currently has
 * alive. Each fragment is added on instantiateItem and dropped on destroyItem. A
 * NullPointerException thrown while restoring saved pager state is logged rather than propagated.
 * Subclasses still supply the pages themselves.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import timber.log.Timber;

/**
 * Cached fragment pager adapter.
 */
public abstract class CachedFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds a fragment for a position only between instantiateItem and destroyItem, so a position
     * absent here has no live fragment.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public CachedFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * @param position Position of the page.
     *
     * @return Instantiated and cached fragment.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, f);
        return f;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            super.restoreState(state, loader);
        } catch (NullPointerException e) {
            Timber.e(e, "Unable to restore adapter and pager state");
        }
    }

}
