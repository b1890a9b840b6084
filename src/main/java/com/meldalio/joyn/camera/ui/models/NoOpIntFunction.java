package com.meldalio.joyn.camera.ui.models;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Function taking one Number argument. It unboxes the argument, discards it, and returns Unit.INSTANCE.
 */
final class NoOpIntFunction extends Lambda implements Function1 {
    public static final NoOpIntFunction INSTANCE;

    /**
     * A null or non-Number argument fails on the cast or the unboxing.
     */
    @Override
    public final Object invoke(Object value) {
        ((Number) value).intValue();
        return Unit.INSTANCE;
    }

    NoOpIntFunction() {
        super(1);
    }

    static {
        NoOpIntFunction instance = new NoOpIntFunction();
        INSTANCE = instance;
    }
}
