/*
 * Runnable that runs a stored action only if the processor is still PREPARED when it executes.
 * Otherwise it logs the state it found through Timber and drops the action.
 */
package com.meldalio.joyn.camera.ui;

import timber.log.Timber;
import kotlin.jvm.functions.Function0;

final class DeliverResultRunnable implements Runnable {
    DeliverResultRunnable(ImageProcessor imageprocessor, Function0 action) {
        owner = imageprocessor;
        callback = action;
    }

    @Override
    public final void run() {
        // results are only delivered while the processor is still prepared
        if (ImageProcessor.getState(owner) == ImageProcessor.ProcessorState.PREPARED) {
            callback.invoke();
        } else {
            // A dropped action is not queued or retried.
            Timber.w((new StringBuilder("Results discarded, state was ")).append(ImageProcessor.getState(owner)).toString());
        }
    }

    final ImageProcessor owner;
    final Function0 callback;
}
