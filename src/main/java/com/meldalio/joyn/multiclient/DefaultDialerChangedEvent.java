package com.meldalio.joyn.multiclient;

/**
 * Event to signal that the default dialer application has been changed.
 */
public final class DefaultDialerChangedEvent {}
