package com.meldalio.joyn.messaging.chat.ui.adapters;

import com.google.android.youtube.player.c_2;

final class YoutubeLoadedListener implements c_2.c_3 {
    final YoutubeInitListener parent;

    YoutubeLoadedListener(YoutubeInitListener youtubeInitListener) {
        parent = youtubeInitListener;
    }

    @Override
    public final void a() {
        // Marks the owning item as playing when this callback fires.
        parent.item.setMediaActive(true);
    }
}
