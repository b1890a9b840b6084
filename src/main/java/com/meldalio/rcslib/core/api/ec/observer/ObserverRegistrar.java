/*
 * Accepts an Observer through register; what it then receives depends on the implementation.
 */
package com.meldalio.rcslib.core.api.ec.observer;

public interface ObserverRegistrar {
    void register(Observer observer);
}
