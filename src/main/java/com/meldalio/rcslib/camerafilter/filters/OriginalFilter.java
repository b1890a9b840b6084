package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the original shader.
 */
public final class OriginalFilter extends CameraFilter {

    public static final int ID = 0;

    public OriginalFilter(Context context) {
        super(context, R.raw.original);
    }
}
