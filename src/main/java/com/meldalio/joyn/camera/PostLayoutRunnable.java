/*
 * Posted to the preview view after a session restart, it reapplies the preview transform at the
 * view's current size unless the camera has begun closing.
 */
package com.meldalio.joyn.camera;

final class PostLayoutRunnable implements Runnable {

    final SessionConfiguredCallback owner;

    PostLayoutRunnable(SessionConfiguredCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.owner.state.isClosedOrClosing()) {
            return;
        }
        owner.owner.updateTransform(owner.owner.sessionConfig.previewView.getWidth(), owner.owner.sessionConfig.previewView.getHeight());
    }
}
