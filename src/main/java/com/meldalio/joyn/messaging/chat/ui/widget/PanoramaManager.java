/*
 * Tracks the panorama views shown in chat rows, keyed by message history id, and drives all of
 * them from one gyroscope sensor set. attach loads the file and registers the view, and it starts
 * the sensor when the map goes from empty to one entry. detach removes and releases a view, and it
 * stops the sensor when the map empties. Each yaw reading scrolls every live view. The pause,
 * resume, stop and release methods apply to all views that are still reachable, and release also
 * empties the map.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.support.v4.util.ArrayMap;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.panorama.GyroscopeListener;
import com.meldalio.joyn.panorama.PanoramaSensors;
import com.meldalio.joyn.panorama.ui.widget.PanoramaView;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

import java.io.File;
import java.lang.ref.WeakReference;
import timber.log.Timber;

public final class PanoramaManager implements GyroscopeListener.GyroscopeCallback {

    /**
     * An entry stays until detach or release, even after its weak reference is cleared. isAttached
     * counts such stale entries as attached, and the loops skip them.
     */
    private ArrayMap<HistoryId, WeakReference<PanoramaView>> panoramaViews = new ArrayMap<>();
    /**
     * Built with this object as the gyroscope callback, so readings arrive at onRotationChanged.
     */
    private PanoramaSensors sensor = new PanoramaSensors.PanoramaSensorsBuilder()
            .withGyroscope(this, true)
            .build();

    public void pauseAll() {
        for (WeakReference<PanoramaView> panoramaViewWeakReference : panoramaViews.values()) {
            if (panoramaViewWeakReference.get() != null) {
                panoramaViewWeakReference.get().pause();
            }
        }
    }

    @Override
    public void onRotationChanged(float pitch, float yaw, float roll) {
        for (WeakReference<PanoramaView> panoramaViewWeakReference : panoramaViews.values()) {
            if (panoramaViewWeakReference.get() != null) {
                panoramaViewWeakReference.get().scrollBy(yaw);
            }
        }

    }

    @Override
    public void onSensorUnavailable(PanoramaSensors.SensorType sensorType) {
        Timber.w("%s is not available!", sensorType.getDisplayName());
    }

    public void attach(PanoramaView panoramaView, ChatItem chatItem) {
        File file = chatItem.getFile();
        // A chat item without a file is never registered. A history id that is already present
        // returns early, so the new view is neither loaded nor stored.
        if (file != null) {
            if (isAttached(chatItem)) {
                return;
            }
            panoramaView.loadImage(file);
            // Checked before put, so the sensor starts only when the first entry is added.
            if (panoramaViews.size() == 0) {
                sensor.start();
            }
            panoramaViews.put(chatItem.getHistoryId(), new WeakReference<>(panoramaView));
        }
    }

    public boolean isAttached(ChatItem chatItem) {
        return chatItem != null && panoramaViews.get(chatItem.getHistoryId()) != null;
    }

    public void resumeAll() {
        // Restarts the sensor only when views are registered, because stopAll stops it whatever
        // the map holds.
        if (panoramaViews.size() > 0) {
            sensor.start();
        }
        for (WeakReference<PanoramaView> panoramaViewWeakReference : panoramaViews.values()) {
            if (panoramaViewWeakReference.get() != null) {
                panoramaViewWeakReference.get().resume();
            }
        }
    }

    public void detach(ChatItem chatItem) {
        WeakReference<PanoramaView> panoramaViewWeakReference = panoramaViews.get(chatItem.getHistoryId());
        if (panoramaViewWeakReference != null) {
            panoramaViews.remove(chatItem.getHistoryId());
            // Removing the last entry stops the sensor. The view is then released if it is still
            // reachable.
            if (panoramaViews.size() == 0) {
                sensor.stop();
            }
            if (panoramaViewWeakReference.get() != null) {
                panoramaViewWeakReference.get().release();
            }
        }
    }

    public void stopAll() {
        // Unlike pauseAll, this also stops the sensor. The map is kept, so resumeAll can restart
        // the sensor and the views.
        sensor.stop();
        for (WeakReference<PanoramaView> panoramaViewWeakReference : panoramaViews.values()) {
            if (panoramaViewWeakReference.get() != null) {
                panoramaViewWeakReference.get().pause();
            }
        }
    }

    public void release() {
        for (WeakReference<PanoramaView> panoramaViewWeakReference : panoramaViews.values()) {
            if (panoramaViewWeakReference.get() != null) {
                panoramaViewWeakReference.get().release();
            }
        }
        panoramaViews.clear();
        sensor.stop();
    }
}
