package com.meldalio.joyn;

/**
 * Does nothing. Its shared instance fills places where an action is required.
 */
final class NoOpAction extends b.f.b.k implements b.f.a.a_2 {
    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {
        super(0);
    }

    @Override
    public final Object a() {
        return b.m.a;
    }
}
