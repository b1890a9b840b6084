/*
 * Immutable value that carries one non-null playback state and is compared and hashed by that
 * state alone, so two events with the same state are equal.
 */
package com.meldalio.joyn.calls.postcall;

import kotlin.jvm.internal.Intrinsics;

/**
 * Event for the audio service.
 */
public final class AudioServiceEvent {

    /**
     * Playback status of the service.
     */
    private final PlaybackState status;

    public AudioServiceEvent(PlaybackState status) {
        // A null status is rejected here, so status is never null afterwards and hashCode always
        // takes the state's own hash.
        Intrinsics.checkParameterIsNotNull(status, "status");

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
        // Identity is checked first; otherwise only another AudioServiceEvent with a matching
        // status is equal.
        if (this != obj) {
            if (obj instanceof AudioServiceEvent) {
                AudioServiceEvent other = (AudioServiceEvent)obj;
                if (Intrinsics.areEqual(this.status, other.status))
                    return true;
            }

            return false;
        } else {
            return true;
        }
    }

    public final int hashCode() {
        PlaybackState status = this.status;
        return status != null ? status.hashCode() : 0;
    }

    public final String toString() {
        return "AudioServiceEvent(status=" + this.status + ")";
    }

}
