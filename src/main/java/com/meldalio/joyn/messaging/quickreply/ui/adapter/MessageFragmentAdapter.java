/*
 * Feeds the quick-reply pager one fragment per chat message, choosing the fragment type from the
 * message content. The activity replaces the list with setMessages, drops entries with
 * removeMessage, and reads single messages back by page index with getMessage. Every change calls
 * notifyDataSetChanged, and getItemPosition makes the pager rebuild its pages, so a list change is
 * never shown with stale fragments.
 */
package com.meldalio.joyn.messaging.quickreply.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.meldalio.joyn.common.ui.widget.SafeFragmentStatePagerAdapter;
import com.meldalio.joyn.messaging.quickreply.ui.fragments.FragmentAudioMessage;
import com.meldalio.joyn.messaging.quickreply.ui.fragments.FragmentImageMessage;
import com.meldalio.joyn.messaging.quickreply.ui.fragments.FragmentStickerMessage;
import com.meldalio.joyn.messaging.quickreply.ui.fragments.FragmentTextMessage;
import com.meldalio.joyn.messaging.quickreply.ui.fragments.FragmentVideoMessage;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.files.MimeType;

import java.util.ArrayList;
import java.util.List;

public final class MessageFragmentAdapter extends SafeFragmentStatePagerAdapter {

    /**
     * The adapter keeps its own list, so later changes to the list passed to setMessages do not
     * reach it.
     */
    private final ArrayList<ChatMessage> messages = new ArrayList<>();


    public MessageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns null for any index outside the list instead of throwing, so callers can pass the
     * pager's current item unchecked.
     */
    @Nullable
    public final ChatMessage getMessage(int position) {
        if (position >= 0 && position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    /**
     * Replaces the whole content; an empty list leaves a count of zero.
     */
    public final void setMessages(@NonNull List<ChatMessage> list) {
        messages.clear();
        messages.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Indices out of range are ignored and no change is signalled.
     */
    public final void removeMessage(int position) {

        if (position >= 0 && position < messages.size()) {
            this.messages.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return messages.size();
    }

    /**
     * File transfers pick an image, audio or video fragment by MIME type, so a file of any other
     * type yields null. A rich-call-sharing message with content becomes a sticker, and everything
     * else becomes text, including rich-call sharing with null content.
     */
    @Override
    public final Fragment getItem(int position) {

        Fragment result = null;

        ChatMessage msg = getMessage(position);

        if (msg != null) {

            if (msg.isFileTransfer()) {
                MimeType mimeType = msg.getMimeType();
                if (mimeType.isImage()) {
                    result = FragmentImageMessage.newInstance( msg );
                }
                else if (mimeType.isAudio()) {
                    result = FragmentAudioMessage.newInstance( msg );
                }
                else if (mimeType.isVideo()) {
                    result = FragmentVideoMessage.newInstance( msg );
                }
            } else if (msg.isRichCallSharing() && msg.getContent() != null) {
                result = FragmentStickerMessage.newInstance(msg);
            } else {
                result = FragmentTextMessage.newInstance( msg );
            }
        }

        return result;
    }

    /**
     * Reporting every fragment as gone makes the pager recreate all pages on each change, so a
     * removal shifts the later pages correctly.
     */
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
