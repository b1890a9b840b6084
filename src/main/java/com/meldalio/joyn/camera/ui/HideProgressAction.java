/*
 * Posted action that reports a failed load by calling the onErrorLoadingImage listener of the
 * processor owned by the RotateBitmapCallback that created it.
 */
package com.meldalio.joyn.camera.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HideProgressAction extends Lambda implements Function0 {
    HideProgressAction(RotateBitmapCallback rotatebitmapcallback) {
        super(0);
        parent = rotatebitmapcallback;
    }

    @Override
    public final Object invoke() {
        ImageProcessor.getOnErrorLoadingImage(parent.owner).invoke();
        return Unit.INSTANCE;
    }

    final RotateBitmapCallback parent;
}
