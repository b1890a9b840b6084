package com.meldalio.joyn.calls.postcall;

/**
 * Event for the progress of the audio service.
 */
public final class AudioServiceProgressEvent {

    /**
     * Player position in milliseconds, posted every 200 ms by ProgressUpdater while it is
     * scheduled.
     */
    private final int progress;

    /**
     * Returns the current progress of the playback in ms.
     * @return Progress of the playback.
     */
    public final int getProgress() {
        return this.progress;
    }

    public AudioServiceProgressEvent(int progress) {
        this.progress = progress;
    }


    /**
     * Equality and hash depend only on progress, so events at the same position compare equal.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AudioServiceProgressEvent) {
                AudioServiceProgressEvent other = (AudioServiceProgressEvent)obj;
                if (this.progress == other.progress)
                    return true;
            }

            return false;
        } else {
            return true;
        }
    }


    public final int hashCode() {
        return this.progress;
    }


    public final String toString() {
        return "AudioServiceProgressEvent(progress=" + this.progress + ")";
    }
}
