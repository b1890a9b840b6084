/*
 * Crops a bitmap to a centred 4:3 region. When the chosen enhancement is a FilterType, the crop
 * goes on to ImageProcessor.processAndPost. Any other FilterOption kind ends the action with
 * nothing more done. It runs as a no-argument Kotlin function that returns Unit.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.Bitmap;

import com.meldalio.joyn.camera.FilterOption;
import com.meldalio.joyn.camera.FilterType;
import com.meldalio.joyn.common.ImageUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ApplyAspectRatioAction extends Lambda implements Function0 {
    ApplyAspectRatioAction(ImageProcessor imageprocessor, Bitmap bitmap1, FilterOption filteroption) {
        super(0);
        owner = imageprocessor;
        bitmap = bitmap1;
        enhancement = filteroption;
    }

    @Override
    public final Object invoke() {
        Bitmap  bitmap1 = ImageUtils.cropToFourThreeCenter(bitmap);
        FilterOption  filteroption = enhancement;
        // only filter types are processed further
        if (!(filteroption instanceof FilterType)) {
			filteroption = null;
		}
        if ((FilterType)filteroption != null) {
            // Throws if the crop came back null, naming it bitmapRightAspect, before the filter
            // step runs.
            Intrinsics.checkExpressionValueIsNotNull(bitmap1, "bitmapRightAspect");
            filteroption = enhancement;
            ImageProcessor.processAndPost(owner, bitmap1, (FilterType)filteroption);
        }
        return Unit.INSTANCE;
    }

    final ImageProcessor owner;
    final Bitmap bitmap;
    final FilterOption enhancement;
}
