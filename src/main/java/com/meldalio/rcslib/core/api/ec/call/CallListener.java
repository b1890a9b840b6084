/*
 * Callback contract for one call's lifecycle, delivery status, errors and data transfer events.
 */
package com.meldalio.rcslib.core.api.ec.call;

public interface CallListener {
    void onCallAborted(int reason);

    void onCallDeliveryStatus(String status);

    void onCallError(int errorCode);

    void onCallStart();

    void onCallEnd();

    void onCallDataReceived();

    void onCallDataTransferred();
}
