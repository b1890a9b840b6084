/*
 * Wraps the platform location manager so that one caller's LocationListener gets updates from the
 * best enabled coarse provider. The constructor picks that provider and builds a HelperListener.
 * requestLocationUpdates registers the HelperListener through LocationUtils, and
 * removeLocationUpdates unregisters the same instance. On provider enable or disable,
 * HelperListener refreshes the helper's availability flag before forwarding the event.
 */
package com.meldalio.joyn.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.meldalio.joyn.RcsApplication;

import java.lang.ref.WeakReference;

public class LocationHelper {

    /**
     * Minimum distance in meters and minimum time in milliseconds between updates, used by the
     * no-argument requestLocationUpdates.
     */
    private static final long MIN_DISTANCE = 5L;
    private static final long MIN_TIME = 5000L;
    private boolean mIsLocationProviderAvailable = false;
    private LocationManager mLocationManager;
    private Context mApplicationContext;
    private String mProvider;
    private Criteria mCriteria;
    private LocationListener mHelperListener;

    public LocationHelper(LocationListener locationListener) {
        mApplicationContext = RcsApplication.getInstance().getApplicationContext();
        mLocationManager = (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);
        mCriteria = LocationUtils.createCoarseCriteria();
        // Chosen once, among enabled providers only, and never refreshed, so it can be null when
        // no provider was enabled at construction.
        mProvider = mLocationManager.getBestProvider(mCriteria, true);
        // The instance registered in requestLocationUpdates is this same one, which is what lets
        // removeLocationUpdates find and remove it.
        mHelperListener = new HelperListener(locationListener, this);
    }

    /**
     * Available means the GPS or the network provider is enabled, as the platform's location
     * manager tells. The flag starts false and changes only here, which HelperListener re-runs on every
     * provider enable or disable.
     */
    public void checkProviderAvailability() {
        mIsLocationProviderAvailable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public Location getLastKnownLocation() throws SecurityException, IllegalArgumentException {
        // With mProvider null, the platform throws IllegalArgumentException here.
        return mLocationManager.getLastKnownLocation(mProvider);
    }

    public String getProvider() {
        return mProvider;
    }

    /**
     * Returns the cached flag without asking the manager, so it reads false until
     * checkProviderAvailability has run.
     */
    public boolean isLocationProviderAvailable() {
        return mIsLocationProviderAvailable;
    }

    public void removeLocationUpdates() throws SecurityException {
        mLocationManager.removeUpdates(mHelperListener);
    }

    public void requestLocationUpdates() {
        requestLocationUpdates(MIN_TIME, MIN_DISTANCE);
    }

    public void requestLocationUpdates(long minTime, long minDistance) {
        // LocationUtils registers on a new thread and picks the best provider again there, so the
        // provider may differ from mProvider and registration may finish after this returns.
        LocationUtils.requestLocationUpdates(mLocationManager, mHelperListener, mCriteria, minTime, minDistance);
    }

    /**
     * Holds both the caller's listener and the helper weakly, so the manager's registration keeps
     * neither alive; events for a collected target are dropped.
     */
    private static class HelperListener implements LocationListener {

        private WeakReference<LocationListener> weakListener;
        private WeakReference<LocationHelper> weakHelper;

        public HelperListener(LocationListener adaptee, LocationHelper helper) {
            weakListener = new WeakReference<>(adaptee);
            weakHelper = new WeakReference<>(helper);
        }

        @Override
        public void onLocationChanged(Location location) {
            LocationListener listener = weakListener.get();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // The caller hears of the change only while the helper is still reachable, and the
            // flag is refreshed first so the caller reads the new value.
            LocationHelper helper = weakHelper.get();
            if (helper != null) {
                helper.checkProviderAvailability();
                LocationListener listener = weakListener.get();
                if (listener != null) {
                    listener.onProviderDisabled(provider);
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            LocationHelper helper = weakHelper.get();
            if (helper != null) {
                helper.checkProviderAvailability();
                LocationListener listener = weakListener.get();
                if (listener != null) {
                    listener.onProviderEnabled(provider);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LocationListener listener = weakListener.get();
            if (listener != null) {
                listener.onStatusChanged(provider, status, extras);
            }
        }
    }
}
