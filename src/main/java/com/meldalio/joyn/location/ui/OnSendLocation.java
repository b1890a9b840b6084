/*
 * Callback that hands a chosen location push to its receiver.
 */
package com.meldalio.joyn.location.ui;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;

public interface OnSendLocation {

    void onSendLocation(GeolocPush push);

}
