package com.brasavik.rcs.core.content;

/**
 * Video streamed live from the camera
 */
public class LiveVideoContent extends VideoContent {

    /**
     * URL of the camera stream
     */
    public static final String CAPTURE_URL = "capture://video";

    public LiveVideoContent(String encoding, int width, int height) {
        super(CAPTURE_URL, encoding, -1, width, height);
    }
}
