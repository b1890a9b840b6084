/*
 * Posted action that reports a null load result by calling the onErrorEnhancingImage listener of
 * the processor owned by the OnBitmapLoadedCallback that created it.
 */
package com.meldalio.joyn.camera.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ResetOnNullAction extends Lambda implements Function0 {
    ResetOnNullAction(OnBitmapLoadedCallback onbitmaploadedcallback) {
        super(0);
        parent = onbitmaploadedcallback;
    }

    @Override
    public final Object invoke() {
        ImageProcessor.getOnErrorEnhancingImage(parent.owner).invoke();
        return Unit.INSTANCE;
    }

    final OnBitmapLoadedCallback parent;
}
