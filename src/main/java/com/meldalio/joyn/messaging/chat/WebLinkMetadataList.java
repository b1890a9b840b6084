/*
 * Serializable wrapper around a list of WebLinkMetadata that converts to and from JSON with Gson.
 * A shared Type taken from a TypeToken keeps the generic element type, so parsing yields
 * WebLinkMetadata objects; the fetcher serializes with toJson for storage, and fromJson reads
 * stored JSON back.
 */
package com.meldalio.joyn.messaging.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.meldalio.rcslib.utils.web.WebLinkMetadata;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import timber.log.Timber;

public final class WebLinkMetadataList implements Serializable {

    /**
     * Built once and reused by both directions of conversion.
     */
    @NonNull
    private final static Type listType = new WebLinkMetadataListType().getType();

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private List<WebLinkMetadata> metadataList;

    @SuppressWarnings("WeakerAccess")
    public WebLinkMetadataList(@NonNull final List<WebLinkMetadata> data) {
        metadataList = data;
    }

    /**
     * Malformed JSON is logged and turned into a null result instead of an exception.
     */
    @Nullable
    public static WebLinkMetadataList fromJson(final String jsonData) {
        try {
            final List<WebLinkMetadata> metaList = new com.google.gson.Gson().fromJson(jsonData, listType);
            return new WebLinkMetadataList(metaList);

        } catch (final JsonIOException | JsonSyntaxException e) {
            Timber.i(e, "Unable to parse json metadata");
            return null;
        }
    }

    public final List<WebLinkMetadata> getMetadataList() {
        return metadataList;
    }


    public final String toJson() {
        return new com.google.gson.Gson().toJson(metadataList, listType);
    }

    @Override
    public final String toString() {
        // Returns null rather than a string when the list is null.
        return (metadataList == null) ? null : metadataList.toString();
    }

}
