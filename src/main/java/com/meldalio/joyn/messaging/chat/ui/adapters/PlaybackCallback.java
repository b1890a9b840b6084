/*
 * Each flip-in makes the view visible first and attaches a listener that enables the view when the
 * flip ends. Resume flips the view out and leaves hiding it to HideViewOnEndListener. The
 * media-active flag changes as soon as each callback fires, not when its animation ends. Progress
 * updates are ignored.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.View;

import com.meldalio.joyn.camera.ui.PlaybackHelper;
import com.meldalio.joyn.common.ui.animation.FlipAnimations;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.rcslib.utils.ViewUtils;

/**
 * Ties an overlay view to playback. It flips in on release or pause and out on resume, and the
 * item's media-active flag follows.
 */
final class PlaybackCallback implements PlaybackHelper.PlaybackListener {
    final ChatAdapter adapter;
    final View view;
    final ChatItem item;

    PlaybackCallback(ChatAdapter chatAdapter, View view, ChatItem chatItem) {
        this.adapter = chatAdapter;
        this.view = view;
        this.item = chatItem;
    }

    @Override
    public final void onReleased() {
        // Visibility is set before the flip starts, because a GONE view would run the flip-in
        // without being drawn.
        ViewUtils.setVisibilityIfChanged(view, View.VISIBLE);
        view.startAnimation(FlipAnimations.flipIn(adapter.activity, new PlaybackEndEnableListener(this)));
        // The flag is cleared right away, so it already reads inactive while the overlay is still
        // flipping in.
        item.setMediaActive(false);
    }

    @Override
    public final void onPaused() {
        ViewUtils.setVisibilityIfChanged(view, View.VISIBLE);
        view.startAnimation(FlipAnimations.flipIn(adapter.activity, new PlaybackRetryEnableListener(this)));
        item.setMediaActive(false);
    }

    @Override
    public final void onResumed() {
        // Visibility is not touched here; the view stays drawn during the flip-out and becomes
        // GONE only when the flip ends.
        view.startAnimation(FlipAnimations.flipOut(adapter.activity, new HideViewOnEndListener(this)));
        item.setMediaActive(true);
    }

    @Override
    public final void onProgress(int elapsed, int total) {
    }

}
