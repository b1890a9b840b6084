/*
 * Runs a camera screen for taking photos and, unless the photosOnly argument is set, for recording
 * video. onViewCreated reads the arguments, starts orientation tracking, wires the buttons and
 * builds the PermissionRequester; once the required permissions are granted it creates a
 * CameraViewModel bound to a CameraController2 and the preview view. The view model's LiveData and
 * the listener and observer classes call back through the companion entry points to update
 * buttons, the recording timer, the flash icon and focus hints, and finished media is forwarded to
 * a CaptureCallback. Views are looked up through a cache, and a main-thread Handler runs delayed
 * UI tasks; onDestroyView clears both. onViewCreated must run before the resume paths, since they
 * need permissionsHelper.
 */
package com.meldalio.joyn.camera.ui.fragments

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.annotation.CallSuper
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.GestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import com.meldalio.joyn.R
import com.meldalio.joyn.camera.CameraController2
import com.meldalio.joyn.camera.FilterOption
import com.meldalio.joyn.camera.ui.models.CameraViewModel
import com.meldalio.joyn.camera.ui.models.OrientationViewModel
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment
import com.meldalio.joyn.panorama.PanoramaSensors
import com.meldalio.joyn.permissions.PermissionUtils
import com.meldalio.joyn.permissions.ui.PermissionRequester
import com.meldalio.joyn.preferences.JoynPreferences
import com.meldalio.rcslib.utils.ViewUtils

import android.support.v7.widget.AppCompatImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.meldalio.joyn.camera.ui.widget.CaptureImageView
import com.meldalio.joyn.common.ui.widget.FocusHintView
import com.meldalio.joyn.common.ui.widget.LoadingWheelView
import com.meldalio.joyn.permissions.ui.widget.PermissionsView
import com.meldalio.rcslib.ui.widget.TintImageView
import com.meldalio.rcslib.ui.widget.TooltipView

import timber.log.Timber

import org.greenrobot.eventbus.EventBus

/**
 * Acts as the enhancements menu's listener and as the view model's preview listener, which asks
 * for a fresh preview view through getPreview.
 */
open class CameraFragment : BasePermissionFragment(), CameraEnhancementsMenuFragment.Listener, CameraViewModel.CameraPreviewListener {

    /**
     * When null, photo and video results are dropped by the safe calls below.
     */
    private var captureCallback: CaptureCallback? = null

    private var permissionsHelper: PermissionRequester? = null
    private var enhancementsMenu: CameraEnhancementsMenuFragment? = null

    /**
     * Read from the arguments in onViewCreated; photosOnly also selects the permission set and
     * limitVideoSize the recording length.
     */
    private var limitVideoSize: Boolean = false
    /**
     * True only when video is allowed and a gyroscope is available; gates every use of the
     * panorama button.
     */
    internal var panoramaSupported: Boolean = false
    internal var focusLocked: Boolean = false
    private var photosOnly: Boolean = false
    private lateinit var outgoingVideoPreview: OutgoingVideoPreview
    private lateinit var orientationViewModel: OrientationViewModel
    private var cameraViewModel: CameraViewModel? = null
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so the posted
     * runnables run on that thread.
     */
    private val handler: Handler = Handler()
    /**
     * Posted one second after an effect is picked and five seconds after a focus tap;
     * onDestroyView removes any still pending.
     */
    private val enhancementSelectedTask: Runnable = HideMenuRunnable(this)
    private val focusResetTask: Runnable = HideFocusHintRunnable(this)
    /**
     * Set by the touch listeners through setFocusPoint and consumed and cleared by applyFocusTap.
     */
    var focusPoint: Point? = null

    /** Views of camera_fragment found so far, by id; emptied when the view is destroyed. */
    private val viewCache = HashMap<Int, View>()

    // The views of camera_fragment. The enhancements button is optional.
    private val cameraContent get() = findCachedView(R.id.cameraContent) as RelativeLayout
    /**
     * The non-null casts throw if there is no view yet or the id is missing; only the enhancements
     * button (cast to a nullable type) and its loading view can be absent.
     */
    private val cameraPreview get() = findCachedView(R.id.cameraPreview) as OutgoingVideoPreview
    private val cameraPermissions get() = findCachedView(R.id.cameraPermissions) as PermissionsView
    private val focusAreaView get() = findCachedView(R.id.focusAreaView) as View
    private val focusHintView get() = findCachedView(R.id.focusHintView) as FocusHintView
    private val videoElapsedTime get() = findCachedView(R.id.videoElapsedTime) as TextView
    private val loadingView get() = findCachedView(R.id.loadingView) as LoadingWheelView
    private val cameraTooltip get() = findCachedView(R.id.cameraTooltip) as TooltipView
    private val buttonsArea get() = findCachedView(R.id.buttonsArea) as LinearLayout
    private val flashButton get() = findCachedView(R.id.flashButton) as TintImageView
    private val facingButton get() = findCachedView(R.id.facingButton) as AppCompatImageView
    private val captureButton get() = findCachedView(R.id.captureButton) as CaptureImageView
    private val cameraEnhancementsButton get() = findCachedView(R.id.cameraEnhancementsButton) as TintImageView?
    private val cameraEnhancementsLoadingView get() = findCachedView(R.id.cameraEnhancementsLoadingView)
    private val enterPanoramaModeButton get() = findCachedView(R.id.enterPanoramaModeButton) as TintImageView

    /**
     * The view with this id in this fragment's view, looked up once and kept until the view is
     * destroyed. Null while there is no view or when it has no view with that id.
     */
    fun findCachedView(id: Int): View? {
        // A cache miss is stored only when findViewById returns a view, so an id that is not found
        // is looked up again on the next access.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    companion object {

        val photosOnlyKey = "extra_photos_only"
        /**
         * Thirty seconds; used both as the view model's timer length and as the capture button's
         * maximum.
         */
        val maxRecordingDurationMs = 30000L
        val limitedRecordingDurationMs = 300L
        /**
         * Matched in onActivityResult to route a gallery pick to the callback.
         */
        @JvmStatic
        val galleryRequestCode = 2

        // Entry points for the listener and observer classes of this package.
        @JvmStatic fun showRecordingError(fragment: CameraFragment) = fragment.showRecordingError()
        @JvmStatic fun hideControlsForRecording(fragment: CameraFragment) = fragment.hideControlsForRecording()
        @JvmStatic fun showRecordingNotSupported(fragment: CameraFragment) = fragment.showRecordingNotSupported()
        @JvmStatic fun handleRecordingAborted(fragment: CameraFragment) = fragment.handleRecordingAborted()
        @JvmStatic fun updateRecordingProgress(fragment: CameraFragment, progress: Float, time: Long) = fragment.updateRecordingProgress(progress, time)
        @JvmStatic fun showTakePictureError(fragment: CameraFragment) = fragment.showTakePictureError()
        @JvmStatic fun showLoading(fragment: CameraFragment) = fragment.showLoading()
        @JvmStatic fun updateFlashIcon(fragment: CameraFragment, event: CameraViewModel.FlashState) = fragment.updateFlashIcon(event)
        @JvmStatic fun showFocusResult(fragment: CameraFragment, success: Boolean) = fragment.showFocusResult(success)
        @JvmStatic fun setFacingEnabled(fragment: CameraFragment, enabled: Boolean) = fragment.setFacingEnabled(enabled)
        @JvmStatic fun showCameraError(fragment: CameraFragment) = fragment.showCameraError()
        /**
         * Only logs.
         */
        @JvmStatic fun onPortraitOrientation() = Timber.d("onPortrait")
        @JvmStatic fun resetEnhancementsMenu(fragment: CameraFragment) = fragment.resetEnhancementsMenu()
        @JvmStatic fun handleRotation(fragment: CameraFragment, oldOrientation: Int, newOrientation: Int) = fragment.handleRotation(oldOrientation, newOrientation)
        @JvmStatic fun onEnhancementsButtonClicked(fragment: CameraFragment) = fragment.onEnhancementsButtonClicked()
        @JvmStatic fun getFocusPoint(fragment: CameraFragment) = fragment.focusPoint
        @JvmStatic fun setFocusPoint(fragment: CameraFragment, point: Point?) { fragment.focusPoint = point }
        @JvmStatic fun applyFocusTap(fragment: CameraFragment, x: Int, y: Int) = fragment.applyFocusTap(x, y)
        @JvmStatic fun getHandler(fragment: CameraFragment) = fragment.handler
        @JvmStatic fun getFocusResetTask(fragment: CameraFragment) = fragment.focusResetTask
        @JvmStatic fun isFocusLocked(fragment: CameraFragment) = fragment.focusLocked
        @JvmStatic fun isPanoramaSupported(fragment: CameraFragment) = fragment.panoramaSupported

        @JvmStatic
        fun newInstance(photosOnly: Boolean, limitVideoSize: Boolean): CameraFragment {
            val fragment = CameraFragment()
            val args = Bundle()
            args.putBoolean(photosOnlyKey, photosOnly)
            args.putBoolean("extra_limit_video_size", limitVideoSize)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Tolerates null for the optional enhancements button; a disabled button is drawn at half
     * opacity.
     */
    private fun setButtonEnabled(button: View?, enabled: Boolean) {
        button?.setEnabled(enabled)
        button?.setAlpha(if (enabled) 1f else 0.5f)
    }

    /**
     * The animated branch turns from the current rotation to the target, while the instant branch
     * is used to pre-position buttons so the next animation takes the short way round.
     */
    private fun rotateButtons(orientation: Int, animate: Boolean) {

        if (animate) {
            flashButton.animate().rotation(orientation.toFloat())
            facingButton.animate().rotation(orientation.toFloat())
            captureButton.animate().rotation(orientation.toFloat())
            if (cameraEnhancementsButton != null) {
                cameraEnhancementsButton?.animate()?.rotation(orientation.toFloat())
            }
        } else {
            flashButton.rotation = orientation.toFloat()
            facingButton.rotation = orientation.toFloat()
            captureButton.rotation = orientation.toFloat()
            cameraEnhancementsButton?.rotation = orientation.toFloat()
        }

    }

    /**
     * Video needs audio and storage access too; the same array is used for the checks and the
     * PermissionRequester.
     */
    private fun getRequiredPermissions(): Array<String>
            = (if (photosOnly) arrayOf(Manifest.permission.CAMERA)
            else arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE))

    private fun setupCameraViewModel() {
        // Scoped to this fragment, so the same CameraViewModel is returned across configuration
        // changes; attach still gets a new CameraController2 on each call.
        cameraViewModel = ViewModelProviders.of(this).get(CameraViewModel::class.java)
        cameraViewModel?.attach(
                CameraController2(context, cameraViewModel as CameraController2.CaptureListener, cameraPreview),
                photosOnly, this
        )

        cameraViewModel?.configureTimer(
                limitVideoSize,
                if (limitVideoSize) limitedRecordingDurationMs else maxRecordingDurationMs
        )

        // The view model was assigned just above, so the !! cannot fail; observers tied to
        // viewLifecycleOwner are removed when the view is destroyed.
        cameraViewModel!!.videoState.observe(viewLifecycleOwner, RecordingEventObserver(this))
        cameraViewModel!!.pictureState.observe(viewLifecycleOwner, CaptureStateObserver(this))
        cameraViewModel!!.flashState.observe(viewLifecycleOwner, PreviewStateObserver(this))
        cameraViewModel!!.events.observe(viewLifecycleOwner, CameraStateObserver(this))
    }

    /**
     * Also called from getPreview, because a replaced preview view carries none of these
     * listeners.
     */
    private fun setupTouchListeners() {
        focusAreaView.setOnTouchListener(FocusTouchListener(this))
        val gestureDetector = GestureDetector(context, CameraGestureListener(this))
        cameraPreview.setOnTouchListener(GestureTouchListener(gestureDetector))
    }

    internal fun showRecordingNotSupported() {
        Timber.d("onRecordingNotSupported")
        Toast.makeText(context, R.string.camera_video_not_available, Toast.LENGTH_SHORT).show()
    }

    private fun showArUnavailable() {
        Toast.makeText(context, getString(R.string.ar_camera_unavailable), Toast.LENGTH_SHORT).show()
    }

    /**
     * Unlike the other toasts this one is posted through runOnUiThread, and it is skipped when the
     * fragment has no activity.
     */
    internal fun showCameraError() {
        Timber.d("onCameraError")
        val activity = activity
        activity?.runOnUiThread { Toast.makeText(context, R.string.camera_not_available, Toast.LENGTH_LONG).show() }
    }

    internal fun showTakePictureError() {
        Timber.d("Fail to take picture")
        Toast.makeText(context, R.string.camera_take_picture_error, Toast.LENGTH_SHORT).show()
    }

    internal fun showRecordingError() {
        Timber.d("onRecordingError")
        Toast.makeText(context, R.string.video_recording_failed, Toast.LENGTH_LONG).show()
    }

    internal fun handleRecordingAborted() {
        Timber.d("onRecordingAborted")
        resetCaptureUi()
    }

    /**
     * Re-enables capture and restores the controls through resetCaptureUi before the callback gets
     * the file.
     */
    open fun onVideoRecorded(path: Uri) {
        Timber.d("onRecordingEnded File: $path")
        captureButton.setProgress(if (limitVideoSize) limitedRecordingDurationMs else maxRecordingDurationMs)
        captureButton.isEnabled = true
        resetCaptureUi()
        captureCallback?.onVideoRecorded(path)
    }

    internal fun updateRecordingProgress(progress: Float, time: Long) {
        Timber.d("onRecordingProgress Progress: $progress Time: $time")
        captureButton.setProgressFraction(progress)
        // Milliseconds become whole seconds for formatElapsedTime, e.g. 65000 ms gives 65 s and
        // the text 01:05.
        val text = DateUtils.formatElapsedTime(time / 1000)
        // Progress arrives more often than the seconds change, so the text is set only when it
        // differs.
        if (!TextUtils.equals(text, videoElapsedTime.text)) {
            videoElapsedTime.text = text
        }
    }

    /**
     * On, Off and Auto change the icon; Available and Unavailable change only whether the button
     * is enabled. Other states are ignored.
     */
    internal fun updateFlashIcon(event: CameraViewModel.FlashState) {
        Timber.d("onFlashUpdated. Event:$event")
        if (event is CameraViewModel.FlashState.On) {
            flashButton.setImageResource(R.drawable.ic_camera_flash_on)
        } else if (event is CameraViewModel.FlashState.Off) {
            flashButton.setImageResource(R.drawable.ic_camera_flash_off)
        } else if (event is CameraViewModel.FlashState.Auto) {
            flashButton.setImageResource(R.drawable.ic_camera_flash_auto)
        } else if (event is CameraViewModel.FlashState.Available) {
            setButtonEnabled(flashButton, true)
        } else if (event is CameraViewModel.FlashState.Unavailable) {
            setButtonEnabled(flashButton, false)
        }
    }

    /**
     * resetCaptureUi later restores the panorama button, the enhancements button and the timer,
     * but not the flash or facing buttons.
     */
    internal fun hideControlsForRecording() {
        Timber.d("onRecordingStarted")
        if (panoramaSupported) {
            enterPanoramaModeButton.visibility = View.GONE
        }
        setButtonEnabled(facingButton, false)
        setButtonEnabled(flashButton, false)
        setButtonEnabled(cameraEnhancementsButton, false)
        videoElapsedTime.visibility = View.VISIBLE
    }

    open fun onPhotoCaptured(path: Uri, orientation: Int) {
        captureButton.isEnabled = true
        loadingView.visibility = View.GONE
        // The preview is stopped before the callback gets the photo.
        cameraViewModel?.stopPreview()
        captureCallback?.onPhotoCaptured(path, orientation)
    }

    open fun onPhotoEnhanced(path: Uri, enhancedPhoto: Uri?, enhancement: FilterOption) {
        captureButton.isEnabled = true
        loadingView.visibility = View.GONE
        cameraViewModel?.stopPreview()
        // enhancedPhoto must be non-null here, or the !! throws.
        captureCallback?.onPhotoEnhanced(path, enhancedPhoto!!, enhancement)
    }

    fun setCaptureCallback(callback: CaptureCallback?) {
        captureCallback = callback
    }

    fun handleRotation(oldOrientation: Int, newOrientation: Int) {
        // Orientation events can arrive while the fragment is detached, when context!! below would
        // throw.
        if (isAdded) {
            Timber.d("onRotation(): [inLandscape:" + orientationViewModel.isLandscape() + "; OldRotation:" + oldOrientation + "; NewRotation: " + newOrientation + ']')

            val orientation = ViewUtils.isLandscape(context!!)
            // In portrait, wrap-around turns are pre-positioned: 0 to 270 jumps to -360 and
            // animates to -270, and 270 to 0 jumps to 90 and animates to 0, so each is a 90 degree
            // turn instead of 270.
            if (!orientation) {
                if (oldOrientation == 0 && newOrientation == 270) {
                    rotateButtons(-360, false)
                } else if (oldOrientation == 270 && newOrientation == 0) {
                    rotateButtons(90, false)
                }
                rotateButtons(-newOrientation, true)
            } else {
                // In landscape the buttons snap to 0 first; only the three listed transitions then
                // animate, and any other leaves them at 0.
                rotateButtons(0, false)
                if (oldOrientation == 90 && newOrientation == 180) {
                    rotateButtons(-90, true)
                } else if (oldOrientation == 180 && newOrientation == 270) {
                    // Going from 180 to 270 starts at -270 and animates to -360, which shows the
                    // same as 0, so the turn is only 90 degrees.
                    rotateButtons(-270, false)
                    rotateButtons(-360, true)
                } else if (oldOrientation == 270 && newOrientation == 180) {
                    rotateButtons(90, true)
                }
            }

        }
    }

    final override fun onEffectSelected(cameraEnhancement: FilterOption) {
        cameraViewModel?.applyEnhancement(cameraEnhancement)
        // Removing before posting restarts the one-second delay on each pick, so the menu hides
        // one second after the last selection.
        handler.removeCallbacks(enhancementSelectedTask)
        handler.postDelayed(enhancementSelectedTask, 1000)
    }

    final override fun onMenuClosed() {}

    final override fun onMenuHidden() {
        Timber.d("onCameraEnhancementsMenuClosed")
        // Without an activity the buttons are not brought back.
        activity ?: return
        handler.post(ShowButtonsRunnable(this))
    }

    protected fun getPermissionsHelper(): PermissionRequester? {
        return permissionsHelper
    }

    override fun getContentViewId(): Int = R.layout.camera_fragment

    protected fun getEnhancementsMenu(): CameraEnhancementsMenuFragment? {
        return enhancementsMenu
    }

    protected fun getCameraViewModel(): CameraViewModel? {
        return cameraViewModel
    }

    @CallSuper
    open fun hideEnhancementsMenu() {
        enhancementsMenu?.hide(true)
    }

    internal fun showFocusResult(success: Boolean) {
        Timber.d("onFocusResult. Result:$success")
        // Posted to the hint view's queue so it runs on the UI thread.
        focusHintView.post(FocusHintRunnable(this, success))
    }

    internal fun applyFocusTap(x: Int, y: Int) {
        cameraViewModel?.applyFocus(x, y)
        // focusPoint must have been set through setFocusPoint before this call, or the !! throws;
        // it is cleared at the end, so each tap needs a new point.
        val width = focusPoint!!.x
        val height = focusPoint!!.y

        // Each tap restarts the five-second delay before the hint is hidden.
        handler.removeCallbacks(focusResetTask)
        handler.postDelayed(focusResetTask, 5000)
        focusHintView.show(width, height)
        focusPoint = null
    }

    protected open fun stopCameraPreview() {
        cameraViewModel?.takePicture()
    }

    protected open fun startCameraPreview() {
        cameraViewModel?.startRecording()
    }

    protected open fun resumeCameraIfVisible() {
        // start the camera only once the permissions helper exists
        // and the user currently accesses the camera fragment
        if (permissionsHelper != null && userVisibleHint) {
            startCameraIfPermitted()
        }
    }

    protected fun startCameraIfPermitted() {
        // Creates the view model lazily if onViewCreated ran before the permissions were granted;
        // needs permissionsHelper to be non-null.
        if (isPermissionsGranted(*getRequiredPermissions())) { // no request needed
            cameraViewModel ?: setupCameraViewModel()
            cameraViewModel?.startPreview()
            permissionsHelper!!.showContent()
        } else { // ask the user for the permissions
            permissionsHelper!!.showPermissionsInfo()
        }
    }

    @Suppress("unused")
    fun getHandler() = handler

    @Suppress("unused")
    fun getFocusResetTask() = focusResetTask

    /**
     * Only an OK result for the gallery request is forwarded; other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
            captureCallback!!.onGalleryResult(data!!.action, data.data)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The orientation view model turns this into events for the observers set up in
        // onViewCreated.
        orientationViewModel.onConfigurationChanged(newConfig.orientation)
    }

    /**
     * Drops every pending runnable on the handler so none runs against views that are gone.
     * Clearing permissionsHelper makes resumeCameraIfVisible do nothing until onViewCreated builds
     * a new one. The cached views belong to the old view and are forgotten.
     */
    override fun onDestroyView() {
        Timber.d("onDestroyView")
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        permissionsHelper = null
        viewCache.clear()
    }

    override fun onPause() {
        Timber.d("onPause")
        super.onPause()
        // The check avoids unregistering an object that is not registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        cameraViewModel?.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The helper updates its views first; then, on a full grant for request 100, the camera is
        // set up here since startCameraIfPermitted only showed the permission info.
        permissionsHelper!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100 && PermissionUtils.allGranted(permissions, grantResults)) {
            setupCameraViewModel()
            cameraViewModel?.startPreview()
        }
    }

    override fun onResume() {
        Timber.d("onResume")
        super.onResume()
        // Resumes an existing view model before resumeCameraIfVisible may start the preview.
        cameraViewModel?.resume()
        resumeCameraIfVisible()
        // The optional enhancements button is restored to its idle state: no tint, no spinner,
        // clickable.
        if (cameraEnhancementsButton != null) {
            ViewUtils.clearColorFilter(cameraEnhancementsButton)
            ViewUtils.setVisibilityIfChanged(cameraEnhancementsLoadingView, View.GONE)
            cameraEnhancementsButton?.isClickable = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("onViewCreated")
        // Read first, since getRequiredPermissions and the panorama check below depend on
        // photosOnly.
        photosOnly = arguments?.getBoolean(photosOnlyKey, false) ?: false
        limitVideoSize = arguments?.getBoolean("extra_limit_video_size", false) ?: false
        panoramaSupported = !photosOnly && PanoramaSensors.isAvailable(PanoramaSensors.SensorType.GYROSCOPE_SENSOR)
        // Kept so getPreview can remove this exact view later.
        outgoingVideoPreview = cameraPreview

        orientationViewModel = ViewModelProviders.of(this).get(OrientationViewModel::class.java)
        orientationViewModel.startListening(OrientationViewModel.OrientationListener(activity!!.applicationContext))
        orientationViewModel.orientation.observe(viewLifecycleOwner, OrientationObserver(this))
        orientationViewModel.rotationEvents.observe(viewLifecycleOwner, OrientationSizeObserver(this))

        with(captureButton) {
            max = if (limitVideoSize) limitedRecordingDurationMs else maxRecordingDurationMs
            setOnClickListener(ToggleClickListener(this@CameraFragment))
            setOnTouchListener(TouchUpListener(this@CameraFragment))
        }

        if (panoramaSupported) {
            ViewUtils.setVisibilityIfChanged(enterPanoramaModeButton, View.VISIBLE)
            enterPanoramaModeButton.setOnClickListener(PanoramaClickListener(this))
        }

        flashButton.setOnClickListener(PrimaryActionClickListener(this))
        facingButton.setOnClickListener(SecondaryActionClickListener(this))
        captureButton.setOnLongClickListener(LongClickListener(this))
        cameraEnhancementsButton?.setOnClickListener(ResetClickListener(this))

        // display up to five times the tooltip for the camera
        if (!photosOnly) {
            // The counter grows on each showing, e.g. a stored 4 shows the tooltip and stores 5,
            // after which it is not shown again.
            val timesDisplayed = JoynPreferences.getIntPref(context, "pref_camera_tooltip_display", 0)
            if (timesDisplayed < 5) {
                JoynPreferences.putIntPref(context, "pref_camera_tooltip_display", timesDisplayed + 1)
                cameraTooltip.show()
            }
        }

        // Without the permissions no view model is made here; it is created later in
        // onRequestPermissionsResult or startCameraIfPermitted.
        if (isPermissionsGranted(*getRequiredPermissions())) {
            setupCameraViewModel()
            if (enterPanoramaModeButton.visibility == View.VISIBLE
                    && enterPanoramaModeButton != null) {
                if (isPermissionsGranted(*getRequiredPermissions())) handler.post(PanoramaTooltipRunnable(this))
            }
        }

        permissionsHelper = PermissionRequester(this, cameraPermissions, cameraContent, *getRequiredPermissions())
        // The layout must hold this child fragment, or the cast throws.
        enhancementsMenu = childFragmentManager.findFragmentById(R.id.fragment_camera_enhancements_menu) as CameraEnhancementsMenuFragment
        enhancementsMenu!!.setListener(this)

        // Showing the fragment in landscape warns that the enhancements are unavailable.
        if (orientationViewModel.isLandscape()) {
            showArUnavailable()
        }

        setupTouchListeners()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // May run before onViewCreated, when permissionsHelper is still null and nothing starts.
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) cameraViewModel?.resume()
        resumeCameraIfVisible()
    }

    fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    fun setFacingEnabled(enabled: Boolean) {
        Timber.d("onFacingAvailable. Result:$enabled")
        setButtonEnabled(facingButton, enabled)
    }

    /**
     * In portrait the menu is shown and the buttons slide away; onMenuHidden later posts
     * ShowButtonsRunnable to bring them back.
     */
    fun onEnhancementsButtonClicked() {
        Timber.d("onClickCameraEnhancement")
        if (orientationViewModel.isLandscape()) {
            showArUnavailable()
        } else {
            enhancementsMenu!!.show()
            ViewUtils.slideAway(buttonsArea, false)
            if (panoramaSupported) {
                ViewUtils.slideAway(enterPanoramaModeButton, true)
            }
        }
    }

    /**
     * Clears the elapsed-time text and returns the capture progress to zero.
     */
    fun resetCaptureUi() {
        setButtonEnabled(cameraEnhancementsButton, true)
        if (panoramaSupported) {
            ViewUtils.setVisibilityIfChanged(enterPanoramaModeButton, View.VISIBLE)
        }
        videoElapsedTime?.visibility = View.GONE
        videoElapsedTime?.text = ""
        captureButton?.setProgress(0L)
    }

    final override fun getPreview(): OutgoingVideoPreview {
        // The old preview is removed and a new one with the same id is inserted at index 0, below
        // the other children of cameraContent.
        cameraContent.removeView(outgoingVideoPreview)
        val newPreview = OutgoingVideoPreview(requireContext())
        newPreview.id = R.id.cameraPreview
        newPreview.prepare()
        newPreview.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        cameraContent.addView(newPreview, 0)
        // The cache would otherwise keep returning the removed view.
        viewCache[R.id.cameraPreview] = newPreview
        setupTouchListeners()
        outgoingVideoPreview = newPreview
        return newPreview
    }

    /**
     * Hides the menu and tells the view model the device is in landscape.
     */
    fun resetEnhancementsMenu() {
        enhancementsMenu?.hide(true)
        cameraViewModel?.onLandscape()
    }

    /**
     * Implemented by the host to receive recorded videos, captured or enhanced photos and gallery
     * picks.
     */
    interface CaptureCallback {

        fun onVideoRecorded(path: Uri)
        fun onPhotoCaptured(capturedPhoto: Uri, orientation: Int)
        fun onPhotoEnhanced(originalPhoto: Uri, enhancedPhoto: Uri, filter: FilterOption)
        fun onGalleryResult(action: String?, data: Uri?)

    }

}
