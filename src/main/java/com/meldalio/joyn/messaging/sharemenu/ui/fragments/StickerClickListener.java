/*
 * Handles a tap on a sticker cell: sends its Uri to the listener held statically by
 * StickersFragment, then records it as a recent sticker.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.net.Uri;
import android.view.View;

import com.meldalio.rcslib.ui.mediamenu.EmojiManager;

final class StickerClickListener implements View.OnClickListener {
    final StickersFragment.StickersAdapter adapter;
    final Uri uri;

    StickerClickListener(StickersFragment.StickersAdapter adapter, Uri uri) {
        this.adapter = adapter;
        this.uri = uri;
    }

    @Override
    public final void onClick(View v) {
        // setStickerListener must have been called first, because the listener is a static field
        // shared by all instances.
        StickersFragment.listener.onUriSelected(this.uri);
        EmojiManager.addToRecentStickers(this.uri);
    }
}
