/*
 * Receives orientation and resolution changes from the incoming video decoder and applies them to
 * the controller. Orientation values are stored in the controller at once, and the view update is
 * posted through the incoming preview as an OrientationRefreshRunnable. Resolution changes go to
 * the preview directly, or are logged and dropped when the preview is gone.
 */
package com.meldalio.joyn.ipcall.ui;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaDecoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;
import timber.log.Timber;

final class IncomingPropertiesListener implements MediaDecoder.IncomingVideoPropertiesChanged {

    final IpCallVideoController controller;

    IncomingPropertiesListener(IpCallVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onIncomingOrientationChanged(VideoOrientation videoOrientation, boolean isPortrait) {
        // The values are stored even when no view exists, so the latest ones are used the next
        // time orientation is applied.
        controller.videoOrientation = videoOrientation;
        controller.isPortrait = isPortrait;
        if (controller.incomingPreview != null) {
            controller.incomingPreview.post(new OrientationRefreshRunnable(this));
        }
    }

    @Override
    public final void onIncomingResolutionChanged(final int width, final int height) {
        Timber.d("Incoming resolution changed received widthxheight: %1$sx%2$s", width, height);
        if (controller.incomingPreview == null) {
            Timber.d("Incoming resolution changed ignored, view is null");
            return;
        }
        if (controller.incomingPreview != null) {
            controller.incomingPreview.setVideoSize(width, height);
        }
    }

}
