/*
 * Holds one Giphy GIF's fixed-width rendition URL and size for the share menu grid, all taken from
 * a GiphyGif at construction.
 */
package com.meldalio.joyn.messaging.sharemenu;

import com.meldalio.joyn.giphy.model.GiphyGif;

public final class GiphyGifItem implements GifItem{

    private String url;

    protected String id;
    protected int width;
    protected int height;

    /**
     * Leaves url null and height zero, and only setHeight changes a field afterwards.
     */
    public GiphyGifItem() {

    }


    /**
     * Requires gif.getImages().getFixedWidth() to be non-null.
     */
    public GiphyGifItem(final GiphyGif gif) {
        this.url = gif.getImages().getFixedWidth().getUrl();
        this.id = gif.getSlug();
        this.width = gif.getImages().getFixedWidth().getWidth();
        this.height = gif.getImages().getFixedWidth().getHeight();
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public void setHeight(final int height) {
        // GiphyLoader overwrites the Giphy-reported height here with ViewUtils.dpToPx of it before
        // the item reaches the grid.
        this.height = height;
    }

    @Override
    public int getHeight() {
        return this.height;
    }
}
