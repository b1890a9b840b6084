/*
 * A shared Kotlin function of no arguments that does nothing and returns Unit. It fits wherever a
 * Function0 is required but nothing should happen.
 */
package com.meldalio.joyn;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements Function0 {
    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
