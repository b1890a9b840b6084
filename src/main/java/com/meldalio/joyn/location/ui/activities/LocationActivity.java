/*
 * Hosts the location fragment and returns the picked location to the caller as an activity result.
 * On first creation it adds the fragment under a fixed tag. Each resume re-checks the mandatory
 * permissions, and once they are granted, the fragment found by that tag starts its location
 * lookup. When the fragment reports a location, the location is put in the result intent and the
 * activity finishes.
 */
package com.meldalio.joyn.location.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.location.ui.OnSendLocation;
import com.meldalio.joyn.location.ui.fragments.LocationFragment;

/**
 * Activity for showing the map and markers for sending the location.
 */
public class LocationActivity extends CustomABActivity implements OnSendLocation {

    private static final String FRAGMENT_TAG = "LocationFragment";

    private void refreshFragment() {

        LocationFragment fragment = (LocationFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        // The lookup is null before the fragment is added under the tag, and in that case no
        // lookup is started.
        if (fragment != null) {
            fragment.onPermissionsGranted();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so on recreation the restored fragment under this tag is
        // kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                                       .replace(getContainerViewId(), LocationFragment.newInstance(true), FRAGMENT_TAG)
                                       .commit();
        }
    }

    @Override
    protected void onMandatoryPermissionsGranted() {
        super.onMandatoryPermissionsGranted();
        refreshFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkMandatoryPermissions();
    }

    @Override
    public void onSendLocation(GeolocPush location) {

        Intent resultData = new Intent();

        // The result is stored under the key chatLocation, so code reading this result must use
        // the same key.
        resultData.putExtra("chatLocation", location);
        setResult(RESULT_OK, resultData);
        finish();
    }
}
