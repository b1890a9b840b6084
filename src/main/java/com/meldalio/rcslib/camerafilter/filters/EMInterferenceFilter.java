package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the em_interference shader.
 */
public final class EMInterferenceFilter extends CameraFilter {

    public static final int ID = 8;

    public EMInterferenceFilter(Context context) {
        super(context, R.raw.em_interference);
    }
}
