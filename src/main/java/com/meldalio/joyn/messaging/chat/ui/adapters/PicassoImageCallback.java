/*
 * Makes a web-video row's thumbnail visible only after Picasso reports a successful load. A load
 * error leaves the view's visibility as it was.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.view.View;

import com.squareup.picasso.Callback;
import com.meldalio.joyn.messaging.chat.ui.widget.WebVideoViewHolder;

final class PicassoImageCallback implements Callback {
    final ChatAdapter adapter;
    final WebVideoViewHolder holder;

    PicassoImageCallback(ChatAdapter chatAdapter, WebVideoViewHolder webVideoViewHolder) {
        adapter = chatAdapter;
        holder = webVideoViewHolder;
    }

    @Override
    public final void onSuccess() {
        holder.thumbnailView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onError() {
    }

}
