/*
 * Fed one CodedSample at a time; getNextSample is polled after each, and null means no frame is
 * ready yet.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media;

import android.support.annotation.NonNull;

public interface MediaDepacketizer {
    void depacketize(@NonNull CodedSample codedSample);

    CodedSample getNextSample();
}
