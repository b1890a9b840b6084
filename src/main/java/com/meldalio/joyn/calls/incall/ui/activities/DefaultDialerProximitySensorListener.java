/*
 * Handles two sensors for the dialer activity. Accelerometer events update the activity's
 * deviceFlat flag. Proximity events acquire the proximity wake lock only while a call is ongoing,
 * something is near, the device is not flat, no headset or speaker is active and video share is
 * not active. Any other proximity reading releases the lock if it is held.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.annotation.TargetApi;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import timber.log.Timber;

final class DefaultDialerProximitySensorListener implements SensorEventListener {
  final CallCommanderDefaultDialerActivity host;

  DefaultDialerProximitySensorListener(CallCommanderDefaultDialerActivity host) {
    this.host = host;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void onSensorChanged(SensorEvent event) {
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        float xAxis = event.values[0];
        float yAxis = event.values[1];
        float zAxis = event.values[2];
        // Tilt of the z axis; close to 0 or 180 degrees means the device lies flat
        float absoluteValue = (float) Math.sqrt(xAxis * xAxis + yAxis * yAxis + zAxis * zAxis);
        // For example, x=0, y=0, z=9.8 gives a magnitude of 9.8 and acos(1) = 0 degrees, which
        // counts as flat. x=0, y=9.8, z=0 gives 90 degrees, which does not.
        double angle = Math.acos(zAxis / absoluteValue);
        int roundedAngle = (int)Math.round(Math.toDegrees(angle));
        host.deviceFlat = roundedAngle < 25 || roundedAngle > 155;
        return;
    }

    if (event.sensor.getType() != Sensor.TYPE_PROXIMITY || host.proximitySensor == null) {
        return;
    }

    // A reading at or beyond the sensor's maximum range means nothing is near.
    boolean isFar = host.proximitySensor.getMaximumRange() <= event.values[0];

    if (!host.isCallOngoing()
        || isFar
        || host.deviceFlat
        || host.headsetOrSpeakerActive
        || VideoShareActivity.isActive()) {
      if (host.proximityWakeLock != null && host.proximityWakeLock.isHeld()) {
        Timber.d("updateProximitySensorMode: releasing...");
        host.releaseWakeLock();
      }
      return;
    }

    if (host.proximityWakeLock != null) {
      if (!host.proximityWakeLock.isHeld()) {
        Timber.d("updateProximitySensorMode: acquiring...");
        // The timed acquire lets the lock lapse after ten minutes even if no release comes.
        host.proximityWakeLock.acquire(10*60*1000L /*10 minutes*/);
      } else {
        Timber.d("updateProximitySensorMode: lock already held.");
      }
    }
  }
}
