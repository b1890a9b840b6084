package com.meldalio.joyn.ipcall;

/**
 * Fired if any IP call started (outgoing, incoming).
 */
public final class CallStartedEvent {}
