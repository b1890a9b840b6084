/*
 * Fills in the sub-text of one GroupMediaItem according to its MIME type. Video and audio get a
 * formatted duration, a location gets a place label, and anything else gets its file name. Results
 * go out through the item's LiveData postValue, which may be called from a worker thread. The
 * location case only starts an async lookup, and AddressLookupCallback posts the label later.
 */
package com.meldalio.joyn.messaging.chat.ui.models;

import android.arch.lifecycle.MutableLiveData;
import android.media.MediaMetadataRetriever;

import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.utils.media.MediaUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import timber.log.Timber;

final class LocationMetadataLoader extends Lambda implements Function0 {
    final GroupChatDetailsViewModel.GroupMediaItem detailsItem;

    LocationMetadataLoader(GroupChatDetailsViewModel.GroupMediaItem detailsEntry) {
        super(0);
        this.detailsItem = detailsEntry;
    }

    @Override
    public final Object invoke() {
        String formattedDuration;
        if (this.detailsItem.getMimeType().isVideo()) {
            MutableLiveData subText = GroupChatDetailsViewModel.GroupMediaItem.getMutableSubText(this.detailsItem);
            formattedDuration = null;
            MediaMetadataRetriever metadataRetriever = null;
            try {
                metadataRetriever = new MediaMetadataRetriever();
                metadataRetriever.setDataSource(this.detailsItem.getContent());
                // IllegalArgumentException is dropped quietly; this also covers
                // NumberFormatException when parseLong gets a missing or non-numeric duration.
                // Other runtime errors are logged. In every failure case formattedDuration stays
                // null.
                formattedDuration = MediaUtils.formatDuration(Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } catch (IllegalArgumentException ignore) {
            } catch (RuntimeException e) {
                Timber.d("Not possible retrieve metadata: %s", this.detailsItem.getContent());
            } finally {
                // The retriever is released on every path, and an error while releasing is ignored
                // so it cannot replace the outcome above.
                if (metadataRetriever != null) {
                    try {
                        metadataRetriever.release();
                    } catch (Exception ignore) {
                    }
                }
            }

            // A failed metadata read posts null.
            subText.postValue(formattedDuration);
        } else if (this.detailsItem.getMimeType().isGeoloc()) {
            LocationUtils.doLocationAddressLookupAsync(this.detailsItem.getLocation(), (LocationUtils.LocationAddressLookupCallback)(new AddressLookupCallback(this)));
        } else {
            String filename;
            if (this.detailsItem.getMimeType().isAudio()) {
                GroupChatDetailsViewModel.GroupMediaItem.getMutableSubText(this.detailsItem).postValue(MediaUtils.getFormattedDuration(this.detailsItem.getContent()));
            } else {
                // Posts the file name taken from the content path, with its extension still
                // attached.
                filename = FilePathUtils.getFileNameFromPath(this.detailsItem.getContent());
                FilePathUtils.getFileNameWithoutExtension(filename);
                GroupChatDetailsViewModel.GroupMediaItem.getMutableSubText(this.detailsItem).postValue(filename);
            }
        }
        return Unit.INSTANCE;
    }
}
