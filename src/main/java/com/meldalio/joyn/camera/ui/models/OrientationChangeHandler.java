package com.meldalio.joyn.camera.ui.models;

import b.f.b.k;
import b.m;

/**
 * Unboxes a rotation value and passes it to OrientationViewModel.handleRotation for the held
 * model.
 */
final class OrientationChangeHandler extends k implements b.f.a.b_2 {

    @Override
    public final Object a(Object value) {
        // The argument must be a non-null Number, or the cast or unboxing fails.
        int rotation = ((Number) value).intValue();
        OrientationViewModel.handleRotation(this.model, rotation);
        return m.a;
    }

    OrientationChangeHandler(OrientationViewModel model) {
        super(1);
        this.model = model;
    }

    final OrientationViewModel model;
}
