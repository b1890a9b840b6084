/*
 * Kotlin one-argument function object bound to a PreviewFragment. Invoking it with a Bitmap passes
 * that bitmap to PreviewFragment.showBlurImage and returns Unit.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class NewBlurImageFunction extends FunctionReference implements Function1 {

    @Override
    public final Object invoke(Object value) {
        // The argument is cast to Bitmap and passed on without any null check.
        PreviewFragment.showBlurImage((PreviewFragment) this.receiver, (Bitmap) value);
        return Unit.INSTANCE;
    }
    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PreviewFragment.class);
    }
    /**
     * Kotlin reflection sees this as onNewBlurImage, which takes a Bitmap and returns void.
     */
    @Override
    public final String getName() {
        return "onNewBlurImage";
    }
    @Override
    public final String getSignature() {
        return "onNewBlurImage(Landroid/graphics/Bitmap;)V";
    }
    NewBlurImageFunction(PreviewFragment fragment) {
        // Arity 1, with the fragment stored as the bound receiver.
        super(1, fragment);
    }
}
