/*
 * Exposes a GIF's image URL and a display height that callers may overwrite.
 */
package com.meldalio.joyn.messaging.sharemenu;

public interface GifItem {

    String getUrl();

    void setHeight(int height);

    int getHeight();

}
