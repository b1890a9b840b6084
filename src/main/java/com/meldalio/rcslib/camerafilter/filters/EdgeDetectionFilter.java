package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the edge_detection shader.
 */
public final class EdgeDetectionFilter extends CameraFilter {

    public static final int ID = 7;

    public EdgeDetectionFilter(Context context) {
        super(context, R.raw.edge_detection);
    }
}
