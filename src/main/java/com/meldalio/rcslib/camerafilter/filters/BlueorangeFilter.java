package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the blue_orange shader.
 */
public final class BlueorangeFilter extends CameraFilter {

    public static final int ID = 4;

    public BlueorangeFilter(Context context) {
        super(context, R.raw.blue_orange);
    }
}
