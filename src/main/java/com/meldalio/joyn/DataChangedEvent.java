package com.meldalio.joyn;

/**
 * Event to signal that stored history data has changed; subscribers reload what they show.
 */
public final class DataChangedEvent {
}
