/*
 * Kotlin one-argument function object bound to a PreviewFragment. Invoking it with a captured
 * Bitmap passes it to PreviewFragment.onImageReady and returns Unit.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.graphics.Bitmap;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class NewImageFunction extends FunctionReference implements Function1 {

    @Override
    public final Object invoke(Object value) {
        Bitmap bitmap = (Bitmap) value;
        // A null bitmap throws an exception naming p1 before the fragment is called.
        Intrinsics.checkParameterIsNotNull(bitmap, "p1");
        PreviewFragment.onImageReady((PreviewFragment) this.receiver, bitmap);
        return Unit.INSTANCE;
    }
    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PreviewFragment.class);
    }
    /**
     * Kotlin reflection sees this as onNewImage, which takes a Bitmap and returns void.
     */
    @Override
    public final String getName() {
        return "onNewImage";
    }
    @Override
    public final String getSignature() {
        return "onNewImage(Landroid/graphics/Bitmap;)V";
    }
    NewImageFunction(PreviewFragment fragment) {
        // Arity 1, with the fragment stored as the bound receiver.
        super(1, fragment);
    }
}
