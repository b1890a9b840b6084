package com.meldalio.joyn.messaging.chat.ui.adapters;

import com.google.android.youtube.player.c_2;

/**
 * a() only forwards to the captured player. b() and c() mark the item as playing, and d() clears that.
 */
final class YoutubePlayerCallbacks implements c_2.d_2 {
    final YoutubeInitListener parent;
    final c_2 player;

    YoutubePlayerCallbacks(YoutubeInitListener youtubeInitListener, c_2 youTubePlayer) {
        parent = youtubeInitListener;
        player = youTubePlayer;
    }

    @Override
    public final void a() {
        player.a();
    }

    @Override
    public final void b() {
        parent.item.setMediaActive(true);
    }

    @Override
    public final void c() {
        parent.item.setMediaActive(true);
    }

    @Override
    public final void d() {
        parent.item.setMediaActive(false);
    }

}
