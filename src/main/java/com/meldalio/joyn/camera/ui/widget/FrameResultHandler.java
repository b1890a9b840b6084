/*
 * Receives the filtered bitmap as a Kotlin function, releases the YuvPreviewRenderer and then
 * passes the bitmap to a FrameCallback; the untyped invoke casts its argument and returns Unit.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.graphics.Bitmap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class FrameResultHandler extends Lambda implements Function1 {
    final YuvPreviewRenderer owner;
    final YuvPreviewRenderer.FrameCallback listener;

    FrameResultHandler(YuvPreviewRenderer owner, YuvPreviewRenderer.FrameCallback listener) {
        super(1);
        this.owner = owner;
        this.listener = listener;
    }

    public final void invoke(Bitmap frameResult) {
        Intrinsics.checkParameterIsNotNull(frameResult, "frameResult");
        // Release comes first, so onFrameReady runs after the view, surface and renderers are
        // already torn down.
        owner.release();
        listener.onFrameReady(frameResult);
    }

    @Override
    public final Object invoke(Object result) {
        this.invoke((Bitmap) result);
        return Unit.INSTANCE;
    }
}
