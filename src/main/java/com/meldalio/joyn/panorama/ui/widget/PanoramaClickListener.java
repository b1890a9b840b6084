/*
 * Switches the wrapped spherical panorama's VR view to display mode 2 when it is clicked while not
 * selected; a selected panorama ignores clicks.
 */
package com.meldalio.joyn.panorama.ui.widget;

import com.google.vr.sdk.widgets.pano.VrPanoramaEventListener;

final class PanoramaClickListener extends VrPanoramaEventListener {
    final SphericalPanoramaView panorama;

    PanoramaClickListener(SphericalPanoramaView panorama) {
        this.panorama = panorama;
    }

    /**
     * Fullscreen on click
     */
    @Override
    public final void onClick() {
        if (!panorama.isSelected()) {
            // fullscreen mono display mode
            panorama.panoView.setDisplayMode(2);
        }
    }
}
