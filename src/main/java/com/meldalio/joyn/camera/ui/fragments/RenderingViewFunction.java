/*
 * Kotlin no-argument function object bound to a PreviewFragment. Invoking it returns that
 * fragment's rendering parent layout from PreviewFragment.getRenderingParentLayout.
 */
package com.meldalio.joyn.camera.ui.fragments;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class RenderingViewFunction extends FunctionReference implements Function0 {

    @Override
    public final Object invoke() {
        return PreviewFragment.getRenderingParentLayout((PreviewFragment) this.receiver);
    }
    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PreviewFragment.class);
    }
    /**
     * Kotlin reflection sees this as getRenderingView, which takes nothing and returns a
     * FrameLayout.
     */
    @Override
    public final String getName() {
        return "getRenderingView";
    }
    @Override
    public final String getSignature() {
        return "getRenderingView()Landroid/widget/FrameLayout;";
    }
    RenderingViewFunction(PreviewFragment fragment) {
        // Arity 0, with the fragment stored as the bound receiver.
        super(0, fragment);
    }
}
