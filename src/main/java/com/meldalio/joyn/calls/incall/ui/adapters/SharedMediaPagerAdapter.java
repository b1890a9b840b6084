package com.meldalio.joyn.calls.incall.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.meldalio.joyn.calls.incall.ui.fragments.CallOptionsFragment;
import com.meldalio.joyn.common.ui.widget.SafeFragmentStatePagerAdapter;
import com.meldalio.joyn.messaging.sharedmedia.SharedMediaLoaders;
import com.meldalio.joyn.messaging.sharedmedia.ui.fragments.SharedMediaGalleryFragment;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import timber.log.Timber;

/**
 * Pager adapter for call options screen
 *
 */
public class SharedMediaPagerAdapter extends SafeFragmentStatePagerAdapter {
    /**
     * Kept in sync with the pager through updateSharedMedia; it starts false, so the gallery page
     * is absent until the first update finds history.
     */
    protected Context context;
    protected boolean hasSharedMedia;
    protected String phoneNumber;
    /**
     * Read by getItemPosition; set only while the pager is told that the page count changed.
     */
    private boolean pagesChanged;

    public SharedMediaPagerAdapter(FragmentManager fm, Context context, String phoneNumber) {
        super(fm);
        Timber.d("Create new adapter [phoneNumber: %1$s]", phoneNumber);
        this.phoneNumber = phoneNumber;
        this.context = context;
        pagesChanged = false;
    }

    /**
     * @param phoneNumber is needed to load shared media
     */
    public final void setPhoneNumber(String phoneNumber) {
        Timber.d("Set phone number [phoneNumber: %1$s]", phoneNumber);
        this.phoneNumber = phoneNumber;
    }

    /**
     * @return true if pages changed (i.e. at least when one page (gallery)
     *         appeared or disappeared), false otherwise
     */
    public boolean updateSharedMedia() {
        // History is checked on every call, so this can be called repeatedly; it returns true only
        // when the gallery page appears or disappears.
        boolean hasMedia = SharedMediaLoaders.hasHistory(context, ChatIdFactory.singleChatId(phoneNumber));
        Timber.d("Update pages [hadSharedMedia: %1$s; hasSharedMedia: %2$s]", hasSharedMedia, hasMedia);

        if (hasSharedMedia != hasMedia) {
            hasSharedMedia = hasMedia;
            
            pagesChanged = true;
            notifyDataSetChanged();
            pagesChanged = false;
            
            return true;
        }

        return false;
    }

    @Override
    public int getCount() {
        // Page 0 is the gallery only while hasSharedMedia is true; otherwise the single page is
        // call options.
        return hasSharedMedia ? 2 : 1; // two pages: shared media gallery and call options
    }

    @Override
    public Fragment getItem(int position) {
        Timber.v("Get item [position: %1$s; hasMedia: %2$s]", position, hasSharedMedia);

        if (position == 0 && hasSharedMedia) {
            // Without media, every position falls through to call options.
            return SharedMediaGalleryFragment.newInstance(ChatIdFactory.singleChatId(phoneNumber), false, true);
        }

        return CallOptionsFragment.newInstance(phoneNumber);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // While a change is notified, every page the pager holds gets POSITION_NONE; later queries
        // use the default.
        if (pagesChanged) {
            // pages changed, so the pager has to recreate them
            return POSITION_NONE;
        }
        
        return super.getItemPosition(object);
    }
}
