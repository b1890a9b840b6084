/*
 * Wraps another zero-argument action so that it runs and then returns Unit, discarding whatever
 * the wrapped action returned.
 */
package com.meldalio.joyn.preferences.ui.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InvokeAction extends Lambda implements Function0 {

    final Function0 action;

    @Override
    public final Object invoke() {
        this.action.invoke();
        return Unit.INSTANCE;
    }

    InvokeAction(final Function0 action) {
        super(0);
        this.action = action;
    }
}
