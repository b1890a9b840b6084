package com.meldalio.joyn.ipcall;

/**
 * Fired when any IP call finished.
 */
public final class CallEndedEvent {}
