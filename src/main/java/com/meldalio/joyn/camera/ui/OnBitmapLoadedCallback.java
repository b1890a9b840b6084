/*
 * Callback for a bitmap load. A null result posts ResetOnNullAction, which reports an enhancement
 * error, while a bitmap goes with the stored enhancement to ImageProcessor.postEnhancement.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

import com.meldalio.joyn.camera.FilterOption;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class OnBitmapLoadedCallback extends Lambda implements Function1 {
    OnBitmapLoadedCallback(ImageProcessor imageprocessor, FilterOption filteroption) {
        super(1);
        owner = imageprocessor;
        enhancement = filteroption;
    }

    @Override
    public final Object invoke(Object obj) {
		// An argument that is not a Bitmap fails here with ClassCastException, while null passes
		// the cast.
		obj = (Bitmap)obj;
        if (obj == null) {
			ImageProcessor.postOnMain(owner, new ResetOnNullAction(this));
		} else {
			ImageProcessor.postEnhancement(owner, enhancement, (Bitmap)obj);
		}
        return Unit.INSTANCE;
    }

    final ImageProcessor owner;
    final FilterOption enhancement;
}
