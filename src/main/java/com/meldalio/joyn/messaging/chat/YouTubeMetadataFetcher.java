package com.meldalio.joyn.messaging.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import okhttp3.HttpUrl;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

final class YouTubeMetadataFetcher extends LinkMetadataFetcher {

    YouTubeMetadataFetcher(@Nullable final HistoryId historyId, @NonNull final String id) {
        super(String.format("https://youtu.be/%s", id), historyId);
    }

    @Override
    protected final boolean matchesRequest(final HttpUrl _request, final HttpUrl _response) {
        // Accepts any non-null response whenever the request host equals youtube.com, ignoring
        // case.
        return _request != null
                && _response != null
                && "youtube.com".equalsIgnoreCase(_request.host());
    }
}
