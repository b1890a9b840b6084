/*
 * Video content that adds the picture width and height to a multimedia file; both stay 0 unless
 * passed to the five-argument constructor, as LiveVideoContent does for the camera stream.
 */
package com.brasavik.rcs.core.content;

/**
 * Video content with its picture size
 */
public class VideoContent extends MmContent {

    private int width;

    private int height;

    public VideoContent(String url, String encoding, long size) {
        super(url, encoding, size);
    }

    public VideoContent(String url, String encoding, long size, int width, int height) {
        super(url, encoding, size);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
