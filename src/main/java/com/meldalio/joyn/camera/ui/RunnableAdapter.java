package com.meldalio.joyn.camera.ui;

/**
 * Wraps an action as a Runnable and runs it unconditionally, unlike DeliverResultRunnable.
 */
final class RunnableAdapter implements Runnable {
    RunnableAdapter(b.f.a.a_2 action) {
        callback = action;
    }

    @Override
    public final void run() {
        callback.a();
    }

    final b.f.a.a_2 callback;
}
