/*
 * Gives the downloaded sticker libraries, or one library by id, synchronously. subscribe registers
 * one listener, whose onStickersUpdated carries no data.
 */
package com.calmetra.wmc.webaccess.interfaces;

import com.calmetra.wmc.webaccess.listeners.WebAccessStickersEventsListener;
import com.calmetra.wmc.webaccess.objects.WebStickerLibrary;

import java.util.List;

public interface IWebAccessStickers {

	List<WebStickerLibrary> getDownloadedStickerLibraries();

	WebStickerLibrary getStickerLibrary(String libraryId);

	void subscribe(WebAccessStickersEventsListener listener);

	void unsubscribe();
}
