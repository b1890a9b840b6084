/*
 * Callback for an observed operation being aborted or failing with an error code.
 */
package com.meldalio.rcslib.core.api.ec.observer;

public interface Observer {
    void onAborted();

    void onError(int errorCode);
}
