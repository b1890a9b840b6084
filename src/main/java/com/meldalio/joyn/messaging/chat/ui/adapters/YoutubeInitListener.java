/*
 * On a fresh initialization, stores the provider in the adapter's youtubePlayer field, hands it
 * the item's content and registers two listeners that keep the item's media-active flag current.
 * When wasRestored is true, none of this is set up and the adapter's field keeps its earlier
 * value.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import com.google.android.youtube.player.c_2;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;

final class YoutubeInitListener implements c_2.b_2 {
    final ChatAdapter adapter;
    final ChatItem item;

    YoutubeInitListener(ChatAdapter chatAdapter, ChatItem chatItem) {
        adapter = chatAdapter;
        item = chatItem;
    }

    @Override
    public final void a(c_2 provider, boolean wasRestored) {
        if (!wasRestored) {
            adapter.youtubePlayer = provider;
            provider.c();
            provider.a(item.getContent());
            provider.a(new YoutubeLoadedListener(this));
            provider.a(new YoutubePlayerCallbacks(this, provider));
        }
    }
}
