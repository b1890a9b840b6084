/*
 * TypeToken subclass capturing List<WebLinkMetadata> so Gson can read the generic type at runtime.
 */
package com.meldalio.joyn.messaging.chat;

import com.meldalio.rcslib.utils.web.WebLinkMetadata;

import java.util.List;

final class WebLinkMetadataListType extends com.google.gson.reflect.TypeToken<List<WebLinkMetadata>> {

    WebLinkMetadataListType() {
        super();
    }
}
