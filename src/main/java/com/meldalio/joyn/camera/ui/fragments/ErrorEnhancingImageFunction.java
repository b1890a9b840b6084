/*
 * Kotlin no-argument function object bound to a PreviewFragment. Invoking it shows the AR failure
 * on that fragment through PreviewFragment.showArFailure and returns Unit.
 */
package com.meldalio.joyn.camera.ui.fragments;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class ErrorEnhancingImageFunction extends FunctionReference implements Function0 {

    @Override
    public final Object invoke() {
        PreviewFragment.showArFailure((PreviewFragment) this.receiver);
        return Unit.INSTANCE;
    }
    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PreviewFragment.class);
    }
    /**
     * For Kotlin reflection, getOwner, getName and getSignature describe the referenced member as
     * onErrorEnhancingImage, taking nothing and returning void.
     */
    @Override
    public final String getName() {
        return "onErrorEnhancingImage";
    }
    @Override
    public final String getSignature() {
        return "onErrorEnhancingImage()V";
    }
    ErrorEnhancingImageFunction(PreviewFragment fragment) {
        // Arity 0, with the fragment stored as the bound receiver that invoke casts back to
        // PreviewFragment.
        super(0, fragment);
    }
}
