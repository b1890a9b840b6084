package com.meldalio.joyn.common.ui.widget;

import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import timber.log.Timber;

/**
 * An {@link FragmentStatePagerAdapter} which overrides {@link #restoreState(Parcelable, ClassLoader)} to catch
 * a {@link NullPointerException} thrown while restoring the state.
 */
public abstract class SafeFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Creates a new instance of {@link SafeFragmentStatePagerAdapter} class.
     *
     * @param fm the {@link FragmentManager}
     */
    public SafeFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Only a NullPointerException from the superclass restore is caught, so that restore is
        // abandoned instead of crashing. Any other exception still propagates to the caller.
        try {
            super.restoreState(state, loader);
        } catch (NullPointerException e) {
            Timber.d(e, "Unable to restore adapter and pager state");
        }
    }
}
