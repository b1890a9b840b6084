package com.meldalio.joyn.multiclient;

/**
 * Event to signal that the default sms application has been changed.
 */
public final class DefaultSmsChangedEvent {}
