package com.meldalio.joyn.camera;

final class PostLayoutRunnable implements Runnable {

    final SessionConfiguredCallback owner;

    PostLayoutRunnable(SessionConfiguredCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Runs later on the view's thread, by which time the device may have closed.
        if (owner.owner.deviceState.isClosed()) {
            return;
        }
        owner.owner.configureTransform(owner.owner.config.previewView.getWidth(), owner.owner.config.previewView.getHeight());
    }
}
