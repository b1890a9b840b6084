package com.meldalio.joyn.messaging.chat.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldalio.joyn.ResourceIds;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hands each new shared media list to the adapter. It then switches the details screen between the
 * media strip with its view-all button and the empty-state text.
 */
final class MediaListObserver<T> implements Observer {
    final GroupChatDetailsActivity activity;
    final GroupChatDetailsActivity.SharedMediaAdapter adapter;

    MediaListObserver(GroupChatDetailsActivity activity, GroupChatDetailsActivity.SharedMediaAdapter adapter) {
        super();
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(Object t) {
        List list = (List) t;
        // The adapter gets the list first, even when it is null or empty, so its contents are
        // current before visibility changes.
        this.adapter.setItems(list);
        // A non-empty list shows the recycler and view-all button and hides noMedia. For example,
        // three items show the strip, while zero items or null show only noMedia.
        if (list != null && !list.isEmpty()) {
            RecyclerView recycler_view = (RecyclerView) this.activity.findCachedView(ResourceIds.ViewIds.recycler_view);
            Intrinsics.checkExpressionValueIsNotNull(recycler_view, "recycler_view");
            recycler_view.setVisibility(View.VISIBLE);
            TextView viewAllMediaBtn = (TextView) this.activity.findCachedView(ResourceIds.ViewIds.viewAllMediaBtn);
            Intrinsics.checkExpressionValueIsNotNull(viewAllMediaBtn, "viewAllMediaBtn");
            viewAllMediaBtn.setVisibility(View.VISIBLE);
            TextView noMedia = (TextView) this.activity.findCachedView(ResourceIds.ViewIds.noMedia);
            Intrinsics.checkExpressionValueIsNotNull(noMedia, "noMedia");
            noMedia.setVisibility(View.GONE);
        } else {
            // Null and empty are handled alike. GONE removes these views from layout, unlike
            // INVISIBLE.
            RecyclerView recycler_view = (RecyclerView) this.activity.findCachedView(ResourceIds.ViewIds.recycler_view);
            Intrinsics.checkExpressionValueIsNotNull(recycler_view, "recycler_view");
            recycler_view.setVisibility(View.GONE);
            TextView viewAllMediaBtn = (TextView) this.activity.findCachedView(ResourceIds.ViewIds.viewAllMediaBtn);
            Intrinsics.checkExpressionValueIsNotNull(viewAllMediaBtn, "viewAllMediaBtn");
            viewAllMediaBtn.setVisibility(View.GONE);
            TextView noMedia = (TextView) this.activity.findCachedView(ResourceIds.ViewIds.noMedia);
            Intrinsics.checkExpressionValueIsNotNull(noMedia, "noMedia");
            noMedia.setVisibility(View.VISIBLE);
        }
    }
}
