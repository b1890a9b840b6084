/*
 * Empty Observer callbacks, so subclasses override only abort or error handling.
 */
package com.meldalio.rcslib.core.api.ec.observer;

public abstract class ObserverAdapter implements Observer {
    @Override
    public void onAborted() {

    }

    @Override
    public void onError(int errorCode) {

    }
}
