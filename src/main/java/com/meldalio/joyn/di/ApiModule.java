package com.meldalio.joyn.di;

/**
 * The Dagger module for the rcslib api
 */
public final class ApiModule {
}
