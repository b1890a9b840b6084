/*
 * Attached to the encoder by updatePreviews. Each time the encoder reports a processed buffer, it
 * resumes the controller's camera preview session.
 */
package com.meldalio.joyn.ipcall.ui;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.FrameBuffer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoMediaEncoder;

final class ProcessedBufferListener implements VideoMediaEncoder.OnProcessedBufferListener {

    final IpCallVideoController controller;

    ProcessedBufferListener(IpCallVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onProcessedBuffer(FrameBuffer frameBuffer) {
        controller.cameraPreview.resume();
    }

}
