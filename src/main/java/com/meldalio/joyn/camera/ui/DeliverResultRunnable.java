package com.meldalio.joyn.camera.ui;

import timber.log.Timber;

final class DeliverResultRunnable implements Runnable {
    DeliverResultRunnable(ImageProcessor imageprocessor, b.f.a.a_2 action) {
        owner = imageprocessor;
        callback = action;
    }

    @Override
    public final void run() {
        // results are only delivered while the processor is still prepared
        if (ImageProcessor.getState(owner) == ImageProcessor.ProcessorState.PREPARED) {
            callback.a();
        } else {
            // Dropped results are only logged, never queued, so a later PREPARED state will not
            // replay them.
            Timber.w((new StringBuilder("Results discarded, state was ")).append(ImageProcessor.getState(owner)).toString());
        }
    }

    final ImageProcessor owner;
    final b.f.a.a_2 callback;
}
