package com.google.vr.sdk.widgets.pano;

/** Stand-in for the VR SDK's panorama events (see VrPanoramaView). */
public abstract class VrPanoramaEventListener {
    public void onClick() {
    }

    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }

    public void onDisplayModeChanged(int newDisplayMode) {
    }
}
