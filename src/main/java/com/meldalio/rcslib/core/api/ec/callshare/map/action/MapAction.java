/*
 * Base of the parcelable map actions; its CREATOR rebuilds any subclass from the leading type tag.
 */
package com.meldalio.rcslib.core.api.ec.callshare.map.action;

import android.os.Parcelable;

public abstract class MapAction implements Parcelable {
    public static final Creator<MapAction> CREATOR = new MapActionCreator();
}
