/*
 * Opens the chosen thread with the forwarded Intent attached and closes the picker. Group threads
 * are addressed by chat id and single threads by contact; a row that is neither is ignored.
 */
package com.meldalio.joyn.messaging.chat.ui.fragments;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ChatIntents;

final class SendToItemClickListener implements AdapterView.OnItemClickListener {
    final SendToFragment fragment;

    SendToItemClickListener(SendToFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Intent intent;
        // Group is checked first, so a row that matched both checks would be shared as a group
        // chat.
        if (fragment.adapter.isGroupChat(position)) {
            intent = ChatIntents.createShareChatIntent(fragment.getActivity(),
                    fragment.adapter.getChatId(position),
                    fragment.forwardIntent);
        } else if (fragment.adapter.isSingleChat(position)) {
            intent = ChatIntents.createShareOne2OneIntent(fragment.getActivity(),
                    fragment.adapter.getContact(position),
                    fragment.forwardIntent);
        } else {
            // Nothing starts and the picker stays open.
            return;
        }
        // The new screen slides in from the right. finish then removes the picker, so Back skips
        // over it.
        ActivityCompat.startActivity(fragment.getActivity(), intent,
                ActivityOptionsCompat.makeCustomAnimation(fragment.getActivity(),
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left).toBundle());
        fragment.getActivity().finish();
    }
}
