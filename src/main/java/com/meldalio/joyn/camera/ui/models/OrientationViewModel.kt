/*
 * Tracks whether the device is held in portrait or landscape and publishes each change, plus
 * rotation steps, as single-event LiveData. startListening must run first. It seeds the current
 * orientation from the display rotation and enables an OrientationListener. That listener sends
 * snapped angles to handleRotation, which updates the orientation and emits a RotationEvent.
 * onConfigurationChanged feeds the same orientation state from configuration values, and onCleared
 * disables the listener.
 */
package com.meldalio.joyn.camera.ui.models

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.content.Context
import android.content.res.Configuration
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager
import timber.log.Timber
import com.meldalio.rcslib.utils.livedata.SingleEventLiveData

class OrientationViewModel(application: Application): AndroidViewModel(application) {

    enum class Orientation {
        Portrait,
        Landscape
    }

    data class RotationEvent(
        val lastRotation: Int,
        val newRotation: Int
    )

    class OrientationListener(
        context: Context
    ): OrientationEventListener(context) {

        /**
         * Receives the snapped angle. startListening replaces this no-op with handleRotation.
         */
        var callback: (Int) -> Unit = {}
        /**
         * -1 matches no snapped angle, so the first reading always reaches the callback.
         */
        private var lastOrientation = -1

        override fun onOrientationChanged(degrees: Int) {
            // Ranges are tested in order, so 45 hits the first branch and gives 0. 135 gives 180,
            // 300 gives 270, and values outside every range, such as negative ones, give 0.
            val newOrientation = when {
                (degrees in 0..45) || (degrees in 315..360) -> 0
                (degrees in 45..134) -> 90
                (degrees in 135..224) -> 180
                (degrees in 225..314) -> 270
                else -> 0
            }
            // Only moves between the four snapped angles are reported, so small tilts inside one
            // range emit nothing.
            if (newOrientation != lastOrientation) {
                lastOrientation = newOrientation
                callback(newOrientation)
            }
        }
    }

    /**
     * Set only by startListening. onConfigurationChanged, isLandscape and the rotation path read
     * it, so they throw if called before startListening.
     */
    private lateinit var currentOrientation: Orientation
    /**
     * Also set only in startListening, which onCleared relies on.
     */
    private lateinit var orientationListener: OrientationListener
    private val mutableOrientation = SingleEventLiveData<Orientation>()
    private val mutableRotation = SingleEventLiveData<RotationEvent>()
    /**
     * Starts at 0 whatever the display rotation is, so starting at 90 makes the first event (0,
     * 90).
     */
    private var lastRotation = 0

    val orientation: LiveData<Orientation> = mutableOrientation
    val rotationEvents: LiveData<RotationEvent> =mutableRotation

    private fun setOrientation(orientation: Orientation) {
        // Equal values are dropped, so the orientation stream only sees real changes.
        if (currentOrientation != orientation) {
            Timber.d("Orientation changed. Orientation: $orientation")
            currentOrientation = orientation
            mutableOrientation.value = currentOrientation
        }
    }

    fun onConfigurationChanged(newConfig: Int) {
        Timber.d("Configuration received. Orientation: $newConfig")
        setOrientation(
            when (newConfig) {
                Configuration.ORIENTATION_PORTRAIT -> Orientation.Portrait
                else -> Orientation.Landscape
            }
        )
    }

    fun startListening(listener: OrientationListener) {
        val orientation = calculateCurrentOrientation()
        currentOrientation = toOrientation(orientation)
        Timber.d("calculateCurrentOrientation: $currentOrientation")
        orientationListener = listener.apply {
            callback = { handleRotation(it) }
            enable()
        }
    }

    fun isLandscape(): Boolean {
        return currentOrientation == Orientation.Landscape
    }

    override fun onCleared() {
        orientationListener.disable()
    }

    private fun handleRotation(newRotation: Int) {
        Timber.d("Rotation received: $newRotation")
        setOrientation(toOrientation(newRotation))
        // The event is built before lastRotation is updated. Rotations 90, 270 and then 180 give
        // (0, 90), (90, 270) and (270, 180). The step from 90 to 270 emits a rotation event but no
        // orientation change, since both are landscape.
        mutableRotation.value = RotationEvent(lastRotation, newRotation).also {
            lastRotation = newRotation
        }
    }

    private fun calculateCurrentOrientation(): Int {
        val windowManager =
            getApplication<Application>().getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // A missing display is treated as rotation 0.
        val rotation = windowManager.defaultDisplay?.rotation ?: Surface.ROTATION_0

        return when (rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }

    companion object {

        /** Entry point for OrientationChangeHandler. */
        @JvmStatic
        fun handleRotation(model: OrientationViewModel, rotation: Int) = model.handleRotation(rotation)

        /**
         * 90 and 270 map to landscape. 0, 180 and any other value map to portrait.
         */
        private fun toOrientation(rotation: Int) =
            when (rotation) {
                90, 270 -> Orientation.Landscape
                else -> Orientation.Portrait
            }

    }

}
