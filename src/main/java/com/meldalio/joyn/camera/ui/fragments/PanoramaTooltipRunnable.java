/*
 * Runnable that shows a tooltip with the panorama camera text, centred, below the
 * enter-panorama-mode button, with a display duration of 3000.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.app.Activity;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.common.ui.widget.Tooltip;
import com.meldalio.rcslib.ui.widget.TintImageView;

final class PanoramaTooltipRunnable implements Runnable {

    final CameraFragment fragment;

    PanoramaTooltipRunnable(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Skips the tooltip if the fragment is no longer visible, for example when it was hidden
        // or removed before this ran.
        if (this.fragment.isVisible()) {
            Tooltip.create((Activity) this.fragment.getActivity()).setText(this.fragment.getString(R.string.pano_camera_tooltip)).centerText().setDisplayDuration(3000).showBelow((TintImageView) this.fragment.findCachedView(ResourceIds.ViewIds.enterPanoramaModeButton));
        }
    }
}
