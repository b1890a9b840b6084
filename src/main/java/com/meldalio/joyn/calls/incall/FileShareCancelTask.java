/*
 * Runs destroySession on the executor with the cancel flag fixed at construction;
 * FileShareSession.setActive passes its own active argument as that flag.
 */
package com.meldalio.joyn.calls.incall;

import timber.log.Timber;

final class FileShareCancelTask implements Runnable {
    final boolean cancel;
    final FileShareSession session;

    FileShareCancelTask(FileShareSession session, boolean cancel) {
        this.session = session;
        this.cancel = cancel;
    }

    @Override
    public final void run() {
        Timber.d("Preparing to destroy file share session...");
        session.destroySession(cancel);
    }
}
