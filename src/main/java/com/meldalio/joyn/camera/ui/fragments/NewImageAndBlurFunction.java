/*
 * Kotlin two-argument function object bound to a PreviewFragment. Invoking it with an image and
 * its blurred version passes both to PreviewFragment.onPreviewReady and returns Unit.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class NewImageAndBlurFunction extends FunctionReference implements Function2 {

    @Override
    public final Object invoke(Object first, Object second) {
        Bitmap image = (Bitmap) first;
        Bitmap blurImage = (Bitmap) second;
        // Only the first bitmap is checked. A null image throws an exception naming p1, while a
        // null blur image is passed on as it is.
        Intrinsics.checkParameterIsNotNull(image, "p1");
        PreviewFragment.onPreviewReady((PreviewFragment) this.receiver, image, blurImage);
        return Unit.INSTANCE;
    }
    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PreviewFragment.class);
    }
    /**
     * Kotlin reflection sees this as onNewImageAndBlur, which takes two Bitmaps and returns void.
     */
    @Override
    public final String getName() {
        return "onNewImageAndBlur";
    }
    @Override
    public final String getSignature() {
        return "onNewImageAndBlur(Landroid/graphics/Bitmap;Landroid/graphics/Bitmap;)V";
    }
    NewImageAndBlurFunction(PreviewFragment fragment) {
        // Arity 2, with the fragment stored as the bound receiver.
        super(2, fragment);
    }
}
