/*
 * Serves as a sticker source that reports no downloaded libraries and no library for any id,
 * logging each query through Timber. It keeps at most one events listener.
 */
package com.meldalio.rcslib.webaccess;

import android.support.annotation.NonNull;

import com.calmetra.wmc.webaccess.interfaces.IWebAccessStickers;
import com.calmetra.wmc.webaccess.listeners.WebAccessStickersEventsListener;
import com.calmetra.wmc.webaccess.objects.WebStickerLibrary;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public final class WebAccessStickersImpl implements IWebAccessStickers {
    /**
     * Null before the first subscribe and after unsubscribe.
     */
    private WebAccessStickersEventsListener eventsListener;

    @Override
    @NonNull
    public List<WebStickerLibrary> getDownloadedStickerLibraries() {
        Timber.d("getDownloadedStickerLibraries");
        return Collections.emptyList();
    }

    @Override
    public WebStickerLibrary getStickerLibrary(String libraryId) {
        Timber.d("getStickerLibrary: {libraryId: %1$s}", libraryId);
        return null;
    }

    @Override
    public void subscribe(WebAccessStickersEventsListener eventsListener) {
        // A later subscribe replaces the earlier listener rather than adding a second one.
        this.eventsListener = eventsListener;
    }

    @Override
    public void unsubscribe() {
        eventsListener = null;
    }
}
