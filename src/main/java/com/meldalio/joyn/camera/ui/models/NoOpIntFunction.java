package com.meldalio.joyn.camera.ui.models;

import b.f.b.k;
import b.m;

/**
 * Function taking one Number argument. It unboxes the argument, discards it, and returns m.a.
 */
final class NoOpIntFunction extends k implements b.f.a.b_2 {
    public static final NoOpIntFunction INSTANCE;

    /**
     * A null or non-Number argument fails on the cast or the unboxing.
     */
    @Override
    public final Object a(Object value) {
        ((Number) value).intValue();
        return m.a;
    }

    NoOpIntFunction() {
        super(1);
    }

    static {
        NoOpIntFunction instance = new NoOpIntFunction();
        INSTANCE = instance;
    }
}
