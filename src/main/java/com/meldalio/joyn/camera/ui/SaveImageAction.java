package com.meldalio.joyn.camera.ui;

/**
 * Passes the path of the saved image to the save callback
 */
final class SaveImageAction extends b.f.b.k implements b.f.a.a_2 {
    final LoadBitmapAction owner;
    final String path;

    SaveImageAction(String str, LoadBitmapAction loadBitmapAction) {
        super(0);
        this.path = str;
        this.owner = loadBitmapAction;
    }

    @Override
    public final Object a() {
        // The path goes to the callback held by the owning action. The returned value carries no
        // result.
        this.owner.callback.a(this.path);
        return b.m.a;
    }
}
