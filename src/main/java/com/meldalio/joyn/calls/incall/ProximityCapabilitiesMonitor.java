/*
 * Polls the capabilities of the number in localNumber on a timer that proximity sensor readings
 * start, and republishes the results as RemoteCapabilitiesEvent. When a reading reaches the
 * sensor's maximum range and a timer exists, the monitor registers on the EventBus, replaces any
 * scheduled request task with a new one that runs every 10 s, and registers itself as the
 * proximity listener. CallStateEvents for the same number are also reposted as
 * RemoteCapabilitiesEvent. context and capabilitiesApi are set by ProximityMonitorMembersInjector.
 */
package com.meldalio.joyn.calls.incall;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.capability.CallStateEvent;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

/**
 * Requests capabilities periodically, driven by the proximity sensor.
 */
public final class ProximityCapabilitiesMonitor implements SensorEventListener {
    CapabilityManager capabilitiesApi;
    Context context;

    private String localNumber;
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    private CapabilitiesRequestTask requestTask;
    private Timer timer;

    /**
     * Runs on an EventBus background thread. Events for other numbers are dropped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEventCapabilitiesReceived(final CallStateEvent callStateEvent) {
        if (PhoneNumbers.isSameNumberAsString(callStateEvent.number, localNumber)) {
            EventBus.getDefault().post(new RemoteCapabilitiesEvent(callStateEvent.number.getNumber(), callStateEvent.capabilities));
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        // Only readings at or above the maximum range go on. With a 5.0 range, a reading of 5.0
        // schedules requests and 3.0 is ignored.
        if (proximitySensor.getMaximumRange() <= distance) {
            Timber.d("Sensor proximity has changed");
            if (timer != null) {
                // EventBus throws if the same subscriber registers twice, so repeated sensor
                // changes must skip registration.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                long delay = 0;
                Timber.d("Scheduling capabilities requests [delay=%1$s]", delay);
                // A TimerTask cannot be scheduled twice. The old task is cancelled and a fresh one
                // is built, so only one periodic request stays active.
                if (requestTask != null) {
                    requestTask.cancel();
                }
                requestTask = new CapabilitiesRequestTask();
                requestTask.capabilitiesApi = capabilitiesApi;
                requestTask.phoneNumber = localNumber;
                // Runs once straight away (delay 0), then every 10000 ms at a fixed rate.
                timer.scheduleAtFixedRate(requestTask, delay, 10000);
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Its fields are filled by the monitor before each scheduling.
     */
    private final static class CapabilitiesRequestTask extends TimerTask {
        private CapabilityManager capabilitiesApi;
        private String phoneNumber;

        @Override
        public final void run() {
            Timber.d("Requesting capabilities");
            // A null result posts nothing, so a timed-out request leaves subscribers unchanged.
            Capabilities result = capabilitiesApi.getCapabilitiesWithTimeout(PhoneNumber.parse(phoneNumber));
            if (result != null) {
                EventBus.getDefault().post(new RemoteCapabilitiesEvent(phoneNumber, result));
            }
        }
    }
}
