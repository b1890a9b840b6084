/*
 * Function1 adapter that unboxes a Number argument to an int rotation and hands it, with the
 * captured view model, to OrientationViewModel.handleRotation, returning Unit.INSTANCE.
 */
package com.meldalio.joyn.camera.ui.models;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class OrientationChangeHandler extends Lambda implements Function1 {

    @Override
    public final Object invoke(Object value) {
        int rotation = ((Number) value).intValue();
        OrientationViewModel.handleRotation(this.model, rotation);
        return Unit.INSTANCE;
    }

    OrientationChangeHandler(OrientationViewModel model) {
        super(1);
        this.model = model;
    }

    final OrientationViewModel model;
}
