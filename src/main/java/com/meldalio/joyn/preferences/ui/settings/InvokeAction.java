package com.meldalio.joyn.preferences.ui.settings;

final class InvokeAction extends b.f.b.k implements b.f.a.a_2 {

    final b.f.a.a_2 action;

    @Override
    public final Object a() {
        // Runs the wrapped action and discards its result.
        this.action.a();
        return b.m.a;
    }

    InvokeAction(final b.f.a.a_2 action) {
        super(0);
        this.action = action;
    }
}
