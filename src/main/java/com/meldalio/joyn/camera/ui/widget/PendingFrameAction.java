/*
 * Holds a frame and filter that arrived before the YUV renderer existed.
 */
package com.meldalio.joyn.camera.ui.widget;

import com.meldalio.joyn.camera.CameraFrame;
import com.meldalio.joyn.camera.FilterType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PendingFrameAction extends Lambda implements Function0 {
    final YuvPreviewRenderer owner;
    final CameraFrame frameBuffer;
    final FilterType filter;

    PendingFrameAction(YuvPreviewRenderer owner, CameraFrame frameBuffer, FilterType filter) {
        super(0);
        this.owner = owner;
        this.frameBuffer = frameBuffer;
        this.filter = filter;
    }

    @Override
    public final Object invoke() {
        // When initYuvRenderer invokes this, the frame is applied and the owner's pending slot is
        // then cleared, so the same frame is not replayed again.
        YuvPreviewRenderer.applyFrameTo(owner, frameBuffer, filter);
        YuvPreviewRenderer.clearPendingCallback(owner);
        return Unit.INSTANCE;
    }
}
