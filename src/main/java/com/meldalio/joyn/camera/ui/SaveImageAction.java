/*
 * Invokes the owning LoadBitmapAction's callback with the stored path and returns Unit. It takes
 * no arguments; both values are fixed when the action is built.
 */
package com.meldalio.joyn.camera.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Passes the path of the saved image to the save callback
 */
final class SaveImageAction extends Lambda implements Function0 {
    final LoadBitmapAction owner;
    final String path;

    SaveImageAction(String str, LoadBitmapAction loadBitmapAction) {
        super(0);
        this.path = str;
        this.owner = loadBitmapAction;
    }

    @Override
    public final Object invoke() {
        this.owner.callback.invoke(this.path);
        return Unit.INSTANCE;
    }
}
