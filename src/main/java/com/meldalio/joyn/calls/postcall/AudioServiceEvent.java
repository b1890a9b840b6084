package com.meldalio.joyn.calls.postcall;

import b.f.b.j;

/**
 * Event for the audio service.
 */
public final class AudioServiceEvent {

    /**
     * Playback status of the service.
     */
    private final PlaybackState status;

    /**
     * Posted by VoiceNotePlayerService when playback plays, pauses or finishes.
     */
    public AudioServiceEvent(PlaybackState status) {
        j.b(status, "status");

        this.status = status;
    }

    /**
     * Returns the status.
     * @return Status.
     */
    public final PlaybackState getStatus() {
        return this.status;
    }

    // ---------------------------------------------------------------------

    public final boolean equals(Object obj) {
        // Value equality on status alone, so two events with the same state are equal.
        if (this != obj) {
            if (obj instanceof AudioServiceEvent) {
                AudioServiceEvent other = (AudioServiceEvent)obj;
                if (j.a(this.status, other.status))
                    return true;
            }

            return false;
        } else {
            return true;
        }
    }

    public final int hashCode() {
        PlaybackState status = this.status;
        // Consistent with equals: events with the same status share a hash.
        return status != null ? status.hashCode() : 0;
    }

    public final String toString() {
        return "AudioServiceEvent(status=" + this.status + ")";
    }

}
