package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;

import com.meldalio.rcslib.R;

/**
 * Camera filter drawn by the money_filter shader.
 */
public final class MoneyFilter extends CameraFilter {

    public static final int ID = 11;

    public MoneyFilter(Context context) {
        super(context, R.raw.money_filter);
    }
}
