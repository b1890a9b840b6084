/*
 * Forwards each device orientation update from the orientation delegate to the controller's video
 * encoder. The encoder is read at call time, so the update goes to whichever encoder is current.
 */
package com.meldalio.joyn.ipcall.ui;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;
import com.meldalio.joyn.calls.incall.ui.OrientationDelegate;

final class CallOrientationListener implements OrientationDelegate.OrientationListener {

    final IpCallVideoController controller;

    CallOrientationListener(IpCallVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onOrientationUpdate(VideoOrientation orientation) {
        controller.videoEncoder.setOrientation(orientation);
    }

}
