/*
 * Keeps an ordered list of page kinds for the call screen's pager and creates a new fragment for
 * each position. The add and remove methods only edit the list and set dirty. The pager hears
 * about those edits when updateSharedMedia next runs and finds dirty set; clearPages is the
 * exception and notifies at once. getItemPosition always answers POSITION_NONE, so every
 * notification makes the pager rebuild all of its pages.
 */
package com.meldalio.joyn.calls.incall.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.meldalio.joyn.calls.incall.ui.fragments.CallOptionsFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.CallsOnHoldFragment;
import com.meldalio.joyn.calls.incall.ui.fragments.ConferenceCallFragment;
import com.meldalio.joyn.messaging.sharedmedia.SharedMediaLoaders;
import com.meldalio.joyn.messaging.sharedmedia.ui.fragments.SharedMediaGalleryFragment;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for an ongoing call: shared media, call options,
 * calls on hold and conference pages.
 */
public final class CallPagerAdapter extends SharedMediaPagerAdapter {
    
    /**
     * These are boxed Integers, so pages.remove(X) removes by value rather than by index. The list
     * keeps the order media, call, on hold, conference.
     */
    private static final Integer MEDIA_PAGE = 0;
    private static final Integer CALL_PAGE = 1;
    private static final Integer ON_HOLD_PAGE = 2;
    private static final Integer CONFERENCE_PAGE = 3;

    private List<Integer> pages = new ArrayList<>();
    private boolean dirty;
    private String displayName;

    public CallPagerAdapter(FragmentManager fm, Context context, String phoneNumber, String displayName) {
        super(fm, context, phoneNumber);
        this.displayName = displayName;
    }

    @Override
    public final boolean updateSharedMedia() {
        // The media flag is refreshed on every call, even when no call page exists. addCallPage
        // later relies on it.
        hasSharedMedia = SharedMediaLoaders.hasHistory(context, ChatIdFactory.singleChatId(phoneNumber));

        // do not change pages in case there are no call-related ones (call, on hold...)
        if (pages.contains(CALL_PAGE)) {
            // The media page only exists alongside the call page, so it is added or dropped here
            // only when CALL_PAGE is present.
            if (pages.contains(MEDIA_PAGE) && !hasSharedMedia) {
                pages.remove(MEDIA_PAGE);
                dirty = true;
            } else if (!pages.contains(MEDIA_PAGE) && hasSharedMedia) {
                // insert page before call option page
                pages.add(0, MEDIA_PAGE);
                dirty = true;
            }
        }

        // dirty collects all edits since the last notification, so a batch of add/remove calls
        // triggers a single notifyDataSetChanged.
        if (dirty) {
            notifyDataSetChanged();
            dirty = false;
            return true;
        }

        return false;
    }

    public final void addCallPage() {
        if (pages.contains(CALL_PAGE)) {
            return;
        }

        // This uses the flag from the last updateSharedMedia call. For example, with media the
        // list goes from [] to [MEDIA, CALL]; without media it becomes [CALL].
        if (hasSharedMedia) {
            // insert before call page
            pages.add(0, MEDIA_PAGE);
            pages.add(1, CALL_PAGE);
        } else {
            pages.add(0, CALL_PAGE);
        }

        dirty = true;
    }

    /**
     * Set the display name of the contact
     * @param displayName The display name of the contact
     */
    public final void setDisplayName(String displayName) {
        // This does not set dirty, so only fragments created after this call receive the new name.
        this.displayName = displayName;
    }

    public final void removeCallPage() {
        if (!pages.contains(CALL_PAGE)) {
            return;
        }

        // The media page is removed together with the call page; removing an absent value does
        // nothing. For example, [MEDIA, CALL, ON_HOLD] becomes [ON_HOLD].
        pages.remove(MEDIA_PAGE);
        pages.remove(CALL_PAGE);

        dirty = true;
    }

    public final void addOnHoldPage() {
        if (pages.contains(ON_HOLD_PAGE)) {
            return;
        }

        // Every insert keeps the conference page last, so size() - 1 is its index. For example,
        // [CALL, CONFERENCE] becomes [CALL, ON_HOLD, CONFERENCE].
        if (pages.contains(CONFERENCE_PAGE)) {
            // insert before conference page
            pages.add(pages.size() - 1, ON_HOLD_PAGE);
        } else {
            // insert as last page
            pages.add(ON_HOLD_PAGE);
        }

        dirty = true;
    }

    public final void removeOnHoldPage() {
        if (!pages.contains(ON_HOLD_PAGE)) {
            return;
        }

        pages.remove(ON_HOLD_PAGE);
        dirty = true;
    }

    public final void addConferencePage() {
        if (pages.contains(CONFERENCE_PAGE)) {
            return;
        }

        pages.add(CONFERENCE_PAGE);
        dirty = true;
    }

    public final void removeConferencePage() {
        if (!pages.contains(CONFERENCE_PAGE)) {
            return;
        }

        pages.remove(CONFERENCE_PAGE);
        dirty = true;
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final Fragment getItem(int position) {
        final Integer page = pages.get(position);

        if (MEDIA_PAGE.equals(page)) {
            return SharedMediaGalleryFragment.newInstance(ChatIdFactory.singleChatId(phoneNumber), false, true);
        } else if (ON_HOLD_PAGE.equals(page)) {
            return CallsOnHoldFragment.newInstance(displayName);
        } else if (CONFERENCE_PAGE.equals(page)) {
            return ConferenceCallFragment.newInstance(displayName);
        }

        // Any page kind not matched above, in practice CALL_PAGE, gets the call options fragment.
        return CallOptionsFragment.newInstance(phoneNumber);
    }

    @Override
    public final int getItemPosition(Object object) {
        // Unlike the parent class, this answers POSITION_NONE unconditionally, not just while its
        // own notification is running.
        return POSITION_NONE;
    }

    /**
     * Clearing also resets hasSharedMedia, so a following addCallPage adds no media page until
     * updateSharedMedia runs again.
     */
    public final void clearPages() {
        pages.clear();
        dirty = false;
        hasSharedMedia = false;
        notifyDataSetChanged();
    }
}
