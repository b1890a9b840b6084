package com.meldalio.joyn;

/**
 * Module instance handed to the provider factories.
 */
public final class AppModule {
}
