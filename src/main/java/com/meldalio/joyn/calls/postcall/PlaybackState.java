package com.meldalio.joyn.calls.postcall;

/**
 * States for media playback.
 */
public enum PlaybackState {
    Playing,
    Paused,
    /**
     * Posted after the player is released, just before the service stops itself.
     */
    Finished
}
