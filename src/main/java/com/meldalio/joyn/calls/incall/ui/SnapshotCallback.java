/*
 * Receives the finished map snapshot and publishes its bitmap through the drawer's
 * snapshotLiveData, which getSnapshots exposes to observers.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

final class SnapshotCallback implements GoogleMap.SnapshotReadyCallback {
    final SharedMapDrawer sharedMapDrawer;

    SnapshotCallback(SharedMapDrawer drawer) {
        super();
        this.sharedMapDrawer = drawer;
    }

    @Override
    public final void onSnapshotReady(Bitmap bitmap) {
        sharedMapDrawer.snapshotLiveData.setValue(bitmap);
    }
}
