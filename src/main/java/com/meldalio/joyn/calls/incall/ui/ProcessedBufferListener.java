/*
 * Encoder callback that resumes the owning video controller's camera manager whenever a processed
 * frame buffer arrives; a null buffer leaves the camera as it is.
 */
package com.meldalio.joyn.calls.incall.ui;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.FrameBuffer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoMediaEncoder;

final class ProcessedBufferListener implements VideoMediaEncoder.OnProcessedBufferListener {

    final InCallVideoController owner;

    ProcessedBufferListener(InCallVideoController owner) {
        this.owner = owner;
    }

    @Override
    public void onProcessedBuffer(FrameBuffer pBuffer) {
        if (null != pBuffer) {
            InCallVideoController.getCameraManager(owner).resume();
        }
    }

}
