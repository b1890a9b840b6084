package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the pixelize shader.
 */
public final class PixelizeFilter extends CameraFilter {

    public static final int ID = 13;

    public PixelizeFilter(Context context) {
        super(context, R.raw.pixelize);
    }
}
