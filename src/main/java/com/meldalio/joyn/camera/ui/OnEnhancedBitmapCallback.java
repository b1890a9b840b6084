/*
 * Receives the bitmap made by the enhancement renderer. It records the filter, zero rotation and
 * the bitmap's size in the original characteristics, makes the bitmap current, and then passes it
 * to the new-image listener.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

import com.meldalio.joyn.common.Resolution;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class OnEnhancedBitmapCallback extends Lambda implements Function1 {
    OnEnhancedBitmapCallback(ShowEnhancedLayoutAction showenhancedlayoutaction) {
        super(1);
        parent = showenhancedlayoutaction;
    }

    @Override
    public final Object invoke(Object obj) {
        Bitmap  bitmap = (Bitmap)obj;
        
        Intrinsics.checkParameterIsNotNull(bitmap, "enhancedBitmap");
			
        parent.owner.getOriginalCharacteristics().setCameraEnhancement(parent.filter);
        // Rotation restarts at zero for this new bitmap. A 1200x900 result records
        // Resolution(1200, 900).
        parent.owner.getOriginalCharacteristics().setRotation(0);
        parent.owner.getOriginalCharacteristics().setSize(new Resolution(bitmap.getWidth(), bitmap.getHeight()));
			
        ImageProcessor.setCurrentBitmap(parent.owner, bitmap);
        // The listener is called last, once the characteristics and the current bitmap already
        // describe this bitmap.
        ImageProcessor.getOnNewImage(parent.owner).invoke(bitmap);
			
        return Unit.INSTANCE;
        
    }

    final ShowEnhancedLayoutAction parent;
}
