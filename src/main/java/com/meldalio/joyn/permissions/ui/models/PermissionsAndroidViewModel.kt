package com.meldalio.joyn.permissions.ui.models

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import com.meldalio.joyn.permissions.PermissionUtils
import com.meldalio.rcslib.utils.livedata.SingleEventLiveData

/**
 * View model that adds permission handling to the basic `AndroidViewModel`.
 *
 * It exposes single event live data with a `PermissionRequest` ([pendingRequest]) which the observing view
 * (usually an activity/fragment) uses to request the required permissions from the user. The view then reports
 * the permission request result back to the model ([onRequestPermissionsResult]).
 */
abstract class PermissionsAndroidViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the data required for a permission request call.
     */
    class PermissionRequest(val permissions: Array<String>, val requestCode: Int)

    /**
     * Pending permission request which the view uses to request permissions from the user.
     */
    private val pendingRequestData = SingleEventLiveData<PermissionRequest>()
    val pendingRequest: LiveData<PermissionRequest> = pendingRequestData

    /**
     * Handles the permission result callback. If a permission request is pending, it is consumed and
     * [onPermissionsGranted] is called when all permissions were granted.
     *
     * @param permissions array of permissions requested.
     * @param grantResults array of results for each permission from `permissions`.
     *
     * @return true if a permission request of this view model was pending, else false
     */
    fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray): Boolean {
        // Only a request posted by this model is handled. When nothing is pending, for example
        // because the result belongs to another request or was already consumed, false lets the
        // caller pass the result on elsewhere.
        pendingRequestData.value?.also { _ ->
            // Consume the pending request so that it is not handled again.
            pendingRequestData.value = null
            // The request is consumed before the grant check, so a denial also clears it. On
            // denial no callback runs.
            if (PermissionUtils.allGranted(permissions, grantResults)) {
                onPermissionsGranted()
            }
            return true
        }
        return false
    }

    /**
     * Notifies the subclass that the permissions were granted.
     */
    protected abstract fun onPermissionsGranted()

    /**
     * Invokes [permissionsGranted] if all permissions are already granted, otherwise posts a pending permission request.
     *
     * @param permissions array of permissions
     * @param requestCode request code forwarded to `PermissionRequest`
     * @param permissionsGranted function that is invoked with the request code if all permissions are granted. If permissions
     * were not granted immediately, then the subclass gets notified through `onPermissionsGranted`.
     */
    fun checkAndRequestPermissions(
            permissions: Array<String>,
            requestCode: Int = 0,
            permissionsGranted: (requestCode:Int) -> Unit) {
        val app = getApplication<Application>()

        // When everything is already granted, the callback runs synchronously with the request
        // code and onPermissionsGranted is not called.
        if (PermissionUtils.hasPermissions(app, *permissions)) {
            permissionsGranted(requestCode)
        } else {
            // postValue allows calls from any thread. The array is copied so later changes to the
            // caller's array do not alter the posted request.
            pendingRequestData.postValue(PermissionRequest(permissions.copyOf(), requestCode))
        }
    }
}
