/*
 * Narrows the parent's thread list to blocked numbers, both with an IN selection on th_id and with
 * the onlySpam flag on the threads URI. It installs spam-specific tap and long-press listeners,
 * which reach the injected contacts manager through this fragment.
 */
package com.meldalio.joyn.messaging.spam.ui.history;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.brasavik.rcs.utils.DatabaseUtils;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.history.ui.fragments.MessagingThreadsFragment;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;

/**
 * Fragment which lists all spammers (contacts which are blocked by user) in a slightly different history.
 * Functionality is basically same as in parent.
 */
public final class SpamHistoryFragment extends MessagingThreadsFragment {

    ContactBlockingManager contacts;

    public static SpamHistoryFragment refreshThreadsOnUi() {
        return new SpamHistoryFragment();
    }

    @Override
    final protected String getSelection() {
        return DatabaseUtils.compileInClause("th_id",
                ContactBlockingManager.getBlockedContacts(),
                false);
    }

    @NonNull
    @Override
    final protected Uri getThreadsUri() {
        // Appends onlySpam=1 to whatever URI the parent returns, keeping its other parts.
        return super.getThreadsUri().buildUpon()
                .appendQueryParameter("onlySpam", "1")
                .build();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection and listener setup both follow super.onCreate; the listeners only need the
        // injected contacts once a delete is confirmed.
        RcsApplication.getRcsComponent().inject(this);
        itemClickListener = new SpamHistoryItemClickListener(this);
        itemLongClickListener = new SpamItemLongClickListener(this);
    }
}
