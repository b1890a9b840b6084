/*
 * Adapts a no-argument Kotlin function to Runnable; run invokes it and discards its return value.
 */
package com.meldalio.joyn.camera.ui;

import kotlin.jvm.functions.Function0;

final class RunnableAdapter implements Runnable {
    RunnableAdapter(Function0 action) {
        callback = action;
    }

    @Override
    public final void run() {
        callback.invoke();
    }

    final Function0 callback;
}
