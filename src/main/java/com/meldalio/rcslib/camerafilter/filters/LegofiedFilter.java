package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the legofied shader.
 */
public final class LegofiedFilter extends CameraFilter {

    public static final int ID = 9;

    public LegofiedFilter(Context context) {
        super(context, R.raw.legofied);
    }
}
