/*
 * Pages sticker sets, one StickersFragment per StickerSetOption. Options and fragments are kept as
 * parallel lists, so a position picks both the icon and the page.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.adapters;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.meldalio.joyn.common.ui.widget.SafeFragmentStatePagerAdapter;
import com.meldalio.joyn.messaging.sharemenu.MediaUriListener;
import com.meldalio.joyn.messaging.sharemenu.StickerSetOption;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.StickersFragment;

import java.util.ArrayList;
import java.util.List;

public final class StickerPagerAdapter extends SafeFragmentStatePagerAdapter {

    private List<StickersFragment> fragments;

    private List<StickerSetOption> options;

    public StickerPagerAdapter(final FragmentManager fm,
            final List<StickerSetOption> options,
            final MediaUriListener listener) {
        super(fm);
        this.options = options;
        this.fragments = new ArrayList<>();

        // All fragments are created up front; setStickerListener is static, so it is not tied to
        // the fragment just made and runs once per option.
        for (StickerSetOption option : options) {
            StickersFragment fragment = StickersFragment.newInstance(option);
            StickersFragment.setStickerListener(listener);
            fragments.add(fragment);
        }
    }

    @DrawableRes
    public int getIconRes(int position) {
        return options.get(position).getIconRes();
    }

    /**
     * Inserts at index 0 in both lists to keep them aligned; options must be a growable list, and
     * setStickerListener is not called here.
     */
    public void addOption(StickerSetOption option) {
        options.add(0, option);

        StickersFragment fragment = StickersFragment.newInstance(option);
        fragments.add(0, fragment);
    }

    @Override
    public Fragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
