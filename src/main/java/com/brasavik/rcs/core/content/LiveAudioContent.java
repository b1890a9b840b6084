package com.brasavik.rcs.core.content;

/**
 * Audio streamed live from the microphone
 */
public class LiveAudioContent extends MmContent {

    /**
     * URL of the microphone stream
     */
    public static final String CAPTURE_URL = "capture://audio";

    public LiveAudioContent(String encoding) {
        super(CAPTURE_URL, encoding, -1);
    }
}
