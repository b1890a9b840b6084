package com.meldalio.joyn;

/**
 * Stateless action whose invocation changes nothing and only returns b.m.a.
 */
final class NoOpAction2 extends b.f.b.k implements b.f.a.a_2 {
    public static final NoOpAction2 INSTANCE = new NoOpAction2();

    NoOpAction2() {
        super(0);
    }

    @Override
    public final Object a() {
        return b.m.a;
    }
}
