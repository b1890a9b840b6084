package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

import com.meldalio.joyn.camera.FilterOption;

final class OnBitmapLoadedCallback extends b.f.b.k implements b.f.a.b_2 {
    OnBitmapLoadedCallback(ImageProcessor imageprocessor, FilterOption filteroption) {
        super(1);
        owner = imageprocessor;
        camera = filteroption;
    }

    @Override
    public final Object a(Object obj) {
		obj = (Bitmap)obj;
        // A null bitmap is reported through the error listener; only a real bitmap goes on to
        // enhancement.
        if (obj == null) {
			ImageProcessor.postOnMain(owner, new ResetOnNullAction(this));
		} else {
			ImageProcessor.postEnhancement(owner, camera, (Bitmap)obj);
		}
        return b.m.a;
    }

    final ImageProcessor owner;
    final FilterOption camera;
}
