/*
 * Passes each orientation update from the orientation delegate to the owning video controller's
 * current encoder. When no encoder exists yet, the update is dropped rather than kept for later.
 */
package com.meldalio.joyn.calls.incall.ui;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoMediaEncoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;

final class VideoOrientationListener implements OrientationDelegate.OrientationListener {

    final InCallVideoController owner;

    VideoOrientationListener(InCallVideoController owner) {
        this.owner = owner;
    }

    @Override
    public void onOrientationUpdate(VideoOrientation pResult) {
        // Update encoder orientation
        VideoMediaEncoder encoder = owner.getEncoder();
        if (null != encoder) {
            encoder.setOrientation(pResult);
        }
    }

}
