/*
 * Handles decoder reports about the remote video. An orientation change is stored on the
 * controller at once, and a resolution change is handed straight to the incoming preview. In both
 * cases the view work is queued with post on the incoming preview, where the runnables apply it.
 */
package com.meldalio.joyn.calls.incall.ui;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaDecoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;
import com.meldalio.joyn.calls.incall.ui.widget.IncomingVideoPreview;

/**
 * Receives updates on the remote video orientation and resolution.
 */
public final class IncomingPropertiesListener implements MediaDecoder.IncomingVideoPropertiesChanged {

    final InCallVideoController outer;

    IncomingPropertiesListener(InCallVideoController outer) {
        this.outer = outer;
    }

    @Override
    public void onIncomingOrientationChanged(VideoOrientation newOrientation, boolean swapNeeded) {
        // A null orientation is ignored, so the previous orientation and swap flag stay in effect.
        if (newOrientation != null) {
            // The state is stored before the runnable is posted, so the recomputation it triggers
            // reads these new values.
            InCallVideoController.setIncomingOrientation(outer, newOrientation);
            InCallVideoController.setIncomingSwapped(outer, swapNeeded);
            IncomingVideoPreview incomingPreview = InCallVideoController.getIncomingPreview(outer);
            if (incomingPreview != null) {
                incomingPreview.post(new OrientationUpdateRunnable(this, newOrientation, swapNeeded));
            }
        }
    }

    @Override
    public void onIncomingResolutionChanged(final int width, final int height) {
        // The resolution is not stored on the controller; only the preview receives it.
        IncomingVideoPreview incomingPreview = InCallVideoController.getIncomingPreview(outer);
        if (incomingPreview != null) {
            incomingPreview.post(new ResolutionUpdateRunnable(this, width, height));
        }
    }
}
