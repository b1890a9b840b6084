/*
 * Maps each sensor type's ordinal to case 1 for the gyroscope and case 2 for the orientation
 * sensor. Every other slot stays 0.
 */
package com.meldalio.joyn.panorama.ui.activities;

import com.meldalio.joyn.panorama.PanoramaSensors;

// Switch lookup table over the panorama sensor types
final class SensorTypeMap {

    static final int[] $SwitchMap$com$telekom$joyn$panorama$PanoramaSensors$SensorType =
            new int[PanoramaSensors.SensorType.values().length];

    static {
        // If a constant is missing at run time, the NoSuchFieldError is swallowed. The rest of the
        // table still loads, and that entry stays 0.
        try {
            $SwitchMap$com$telekom$joyn$panorama$PanoramaSensors$SensorType[PanoramaSensors.SensorType.GYROSCOPE_SENSOR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telekom$joyn$panorama$PanoramaSensors$SensorType[PanoramaSensors.SensorType.ORIENTATION_SENSOR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
