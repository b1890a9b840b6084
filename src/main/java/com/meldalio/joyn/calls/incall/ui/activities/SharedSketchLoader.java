package com.meldalio.joyn.calls.incall.ui.activities;

/**
 * Cancels the running image save task, if any, and starts a new one with the given image bytes.
 */
final class SharedSketchLoader implements Runnable {
    private final byte[] imageBytes;

    private final SharedSketchActivity activity;

    SharedSketchLoader(SharedSketchActivity activity, byte[] imageBytes) {
        this.activity = activity;
        this.imageBytes = imageBytes;
    }

    @Override
    public void run() {
        // Only the newest task stays referenced in backgroundTask, so only it can be cancelled by
        // a later run; cancel(true) allows interrupting the old one.
        if (activity.backgroundTask != null) {
            activity.backgroundTask.cancel(true);
        }
        activity.backgroundTask = new SharedSketchActivity.ImageSaveTask(activity, imageBytes);
        activity.backgroundTask.execute();
    }
}
