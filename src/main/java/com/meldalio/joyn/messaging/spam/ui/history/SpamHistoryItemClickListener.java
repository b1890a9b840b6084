/*
 * Opens SpamActivity for a tapped thread. It uses the adapter position both to check that the
 * thread is a single chat and to fetch its number.
 */
package com.meldalio.joyn.messaging.spam.ui.history;

import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.messaging.spam.ui.activities.SpamActivity;
import com.meldalio.rcslib.utils.StringUtils2;

/**
 * Contains logic for clicking on spam entry. For now only basic open functionality.
 */
final class SpamHistoryItemClickListener implements AdapterView.OnItemClickListener {

    final SpamHistoryFragment fragment;

    SpamHistoryItemClickListener(SpamHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent,
                                  final View view,
                                  final int position,
                                  final long id) {
        // Taps on other kinds of thread are ignored, as are single chats whose number is empty, so
        // only a non-empty single-chat number opens a chat.
        if (fragment.adapter.isSingleChat(position)) {
            String number = fragment.adapter.getContact(position);

            if (!StringUtils2.isEmpty(number)) {
                SpamActivity.start(fragment.getActivity(), number);
            }
        }
    }
}
