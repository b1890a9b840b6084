/*
 * Runs the camera inside a share-menu pager page, starting and stopping it as the page changes
 * height, and hands captured, picked or recorded media to the host activity. The page height comes
 * from two sources: the pager's onStateChanged callback, and a sticky PagerStateHolder event
 * received while the fragment is resumed. That height decides whether a capture is a full or a
 * preview picture, and whether the action bar shows. Captures appear in a child PreviewFragment.
 * Sending a photo runs SendPictureAsyncTask, which may compress it before the host's
 * QuickCameraListener is notified. onAttach requires the host to implement that listener.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.view.View
import com.meldalio.joyn.R
import com.meldalio.joyn.ResourceIds
import com.meldalio.joyn.camera.FilterOption
import com.meldalio.joyn.camera.ui.fragments.CameraFragment
import com.meldalio.joyn.camera.ui.fragments.PreviewFragment
import com.meldalio.joyn.camera.ui.widget.CaptureImageView
import com.meldalio.joyn.common.ImageUtils
import com.meldalio.joyn.common.UiHelper
import com.meldalio.joyn.common.ui.activities.CustomABActivity
import com.meldalio.joyn.common.ui.widget.LoadingWheelView
import com.meldalio.joyn.messaging.sharemenu.PagerStateHolder
import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuViewPager
import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuViewPager.PageHeightState
import com.meldalio.joyn.preferences.JoynPreferences
import com.meldalio.rcslib.ui.widget.TintImageView
import com.meldalio.rcslib.utils.ViewUtils
import timber.log.Timber
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuickCameraFragment : CameraFragment(), PreviewFragment.Listener,
        ShareMenuViewPager.PageHeightListener, ShareMenuViewPager.ExpandablePage {

    /**
     * Last known share-menu height, null until the first state arrives. It selects the capture
     * kind in stopCameraPreview and lets SendPictureAsyncTask drop results once the menu is
     * COLLAPSED.
     */
    private var pageHeightState: PageHeightState? = null

    /**
     * A listener from parent activity.
     */
    private var listener: QuickCameraListener? = null

    /**
     * Set when a capture is requested and cleared in onPictureTaken, so a switch to FULL_SCREEN
     * does not restart the preview while a photo is still being taken.
     */
    private var takingPicture: Boolean = false

    /**
     * The screen size.
     */
    private val screenSize = Point()

    /**
     * The tab height dimension, converted to pixels and truncated to an Int.
     */
    override fun getResizeMode() = resources.getDimension(R.dimen.share_menu_tab_height).toInt()

    override fun isFullHeight() = true

    override fun getContentViewId() = R.layout.quick_camera_fragment

    override fun canScrollContent(): Boolean {
        // The page scrolls its content only while a preview exists and shows its crop view; with
        // no preview fragment this is false.
        return getPreviewFragment()?.isCropViewVisible() == true
    }

    override fun hideEnhancementsMenu() {
        super.hideEnhancementsMenu()
        // Closing the enhancements menu brings back the flash, capture and facing buttons before
        // the capture UI is reset.
        ViewUtils.setVisibilityIfChanged(view?.findViewById<TintImageView>(ResourceIds.ViewIds.flashButton),
                View.VISIBLE)
        ViewUtils.setVisibilityIfChanged(view?.findViewById<CaptureImageView>(ResourceIds.ViewIds.captureButton),
                View.VISIBLE)
        ViewUtils.setVisibilityIfChanged(view?.findViewById<AppCompatImageView>(ResourceIds.ViewIds.facingButton),
                View.VISIBLE)
        resetCaptureUi()
    }

    override fun onEdit() {
        removePreview()
    }

    /**
     * Called for both plain and enhanced photos. The loading wheel is hidden and the capture flag
     * cleared first, a preview is shown only for a non-null Uri, and the enhancements menu is
     * hidden either way.
     */
    private fun onPictureTaken(pictureUri: Uri?, croppedPictureUri: String?, effect: FilterOption?, orientation: Int) {
        Timber.d("onPictureTaken. path:$pictureUri NonEnhancementPicture:$croppedPictureUri Effect:$effect Orientation:$orientation QuickPick:false")
        val loadingWheelView = view?.findViewById<LoadingWheelView>(ResourceIds.ViewIds.loadingView)!!
        loadingWheelView.visibility = View.GONE
        takingPicture = false // reset shooting flag
        pictureUri?.let {
            // Show preview of the outcome
            showPreview(it, croppedPictureUri, effect, false, true, orientation)
        }
        hideEnhancementsMenu()
    }

    override fun stopCameraPreview() {
        takingPicture = true
        // FULL_SCREEN takes a full picture and EXPANDED a preview picture; in any other state no
        // capture is requested.
        if (pageHeightState == PageHeightState.FULL_SCREEN) {
            Timber.d("Take a full picture!")
            getCameraViewModel()?.takePicture()
        } else if (pageHeightState == PageHeightState.EXPANDED) {
            Timber.d("Take a quick picture (preview)!")
            getCameraViewModel()?.takePreviewPicture()
        }

    }

    override fun startCameraPreview() {
        //config for videos
        if (activity is QuickCameraListener) {
            val listener = activity as QuickCameraListener
            val isFrontCamera = listener.isUsingFrontCamera()
            // Front camera recordings use the limited duration and the rest the maximum. The
            // capture button's max is set to the same value so its progress matches the timer.
            val duration = if (isFrontCamera) limitedRecordingDurationMs else maxRecordingDurationMs
            getCameraViewModel()?.configureTimer(isFrontCamera, duration)
            view?.findViewById<CaptureImageView>(ResourceIds.ViewIds.captureButton)!!.max = duration
        }
        super.startCameraPreview()
        // The host is told the capture has finished only after the base preview has restarted.
        if (activity is QuickCameraListener) {
            (activity as QuickCameraListener).onCaptureFinished()
        }
    }

    override fun onVideoRecorded(path: Uri) {
        super.onVideoRecorded(path)
        // Video preview: no cropped path or effect, preview enabled, not a photo, orientation -1.
        showPreview(path, null, null, true, false, -1)
        hideEnhancementsMenu()
    }

    override fun onPhotoCaptured(path: Uri, orientation: Int) {
        onPictureTaken(path, null, null, orientation)
    }

    override fun onPhotoEnhanced(path: Uri, originalPath: Uri?, enhancement: FilterOption) {
        // The original path becomes the non-enhanced picture path; orientation is passed as -1.
        onPictureTaken(path, originalPath!!.path, enhancement, -1)
    }

    override fun onSend(filePath: Uri, resizeOnly: Boolean) {
        val previewFragment = getPreviewFragment()
        // Videos go to the host directly, with no compression, and the preview is removed; photos
        // go through SendPictureAsyncTask.
        if (previewFragment != null && previewFragment.isVideo()) {
            if (activity is QuickCameraListener) {
                (activity as QuickCameraListener).onPictureSelected(filePath)
            }
            hideEnhancementsMenu()
            removePreview()
        } else {
            // && binds tighter than ||, so compression runs when the reduce preference is set, or
            // when the ask preference is set and resizeOnly is true. Example: reduce false, ask
            // true, resizeOnly false gives execute(false).
            if (JoynPreferences.isResizeReduce(context) || JoynPreferences.isResizeAsk(context)
                    && resizeOnly) {
                SendPictureAsyncTask(filePath).execute(true)
                // start async task
            } else {
                SendPictureAsyncTask(filePath).execute(false)
            }
        }
    }

    override fun resumeCameraIfVisible() {
        // The camera restarts only once the permissions helper exists.
        if (getPermissionsHelper() != null) {
            startCameraIfPermitted()
        }
    }

    override fun onStateChanged(pageState: PageHeightState?) {
        if (pageState == null) return
        Timber.d("onPageHeightState: {previous: $pageHeightState, new: $pageState}")
        // && binds first here too: the menu is hidden on a COLLAPSED to EXPANDED change, or on any
        // change into COLLAPSED.
        if (pageHeightState == PageHeightState.COLLAPSED && pageState == PageHeightState.EXPANDED || pageState == PageHeightState.COLLAPSED) {
            Timber.d("Starting collapse/expand")
            hideEnhancementsMenu()
        }
        //update new state
        pageHeightState = pageState

        //and maybe restart preview and camera if needed
        pageHeightState?.run {
            // COLLAPSED stops the preview; FULL_SCREEN hides the action bar and restarts the
            // preview unless a capture is pending; EXPANDED restarts it. Any other state changes
            // nothing.
            when (this) {
                PageHeightState.COLLAPSED -> {
                    (activity as? AppCompatActivity)?.supportActionBar?.show()
                    getCameraViewModel()?.stopPreview()
                }
                PageHeightState.FULL_SCREEN -> {
                    (activity as? AppCompatActivity)?.supportActionBar?.hide()
                    if (!takingPicture)
                        getCameraViewModel()?.startPreview()
                }
                PageHeightState.EXPANDED -> {
                    (activity as? AppCompatActivity)?.supportActionBar?.show()
                    getCameraViewModel()?.startPreview()
                }
                else -> {
                    return
                }
            }
        }
    }

    /**
     * Called by the [ShareMenuViewPager.PageScrollListener] to notify a scroll has happened to a given pagePosition
     * @param state the [PageHeightState] that we are in
     * @param pagePosition the 'visual' position
     */
    override fun onStateScrolled(state: PageHeightState, pagePosition: Int) {
        if (activity != null) {
            val actionBarSize = UiHelper.getActionBarSize(context)
            // Threshold of screen height minus one and a half action bars. Example: y 1920 and a
            // 112 px bar give 1920-112-56 = 1752, so the bar returns once the page position is at
            // or below 1752.
            val minScrollingPosition = screenSize.y - actionBarSize - actionBarSize / 2
            //if we start to go fullscreen, hide the actionbar
            if (state == PageHeightState.GOING_FULLSCREEN) {
                (activity as CustomABActivity).hideActionBar()
            }
            //if we start to scroll down (exit fullscreen) and the pagePosition is at most the threshold, show the actionbar
            if (state == PageHeightState.EXITING_FULLSCREEN && pagePosition <= minScrollingPosition) {
                (activity as CustomABActivity).showActionBar()
            }
        }
    }

    /**
     * Takes one Boolean, resizeOnly. Returns Uri.EMPTY when there is no picture, the original Uri
     * when not resizing, and otherwise the parsed path of the compressed copy.
     */
    inner class SendPictureAsyncTask(private val pictureUri: Uri?) : AsyncTask<Boolean, Void, Uri>() {

        override fun doInBackground(vararg params: Boolean?): Uri {
            //input
            val resizeOnly = params[0]!!
            if (pictureUri == null) {
                Timber.w("Not possible send picture. Picture not found.")
                return Uri.EMPTY
            }
            var smallFilePath: String? = null
            if (resizeOnly) {
                // The host's camera-enabled flag picks the limit passed to the compressor: 307200
                // when enabled, 184320 otherwise.
                if (isCameraEnabled()) {
                    smallFilePath = ImageUtils.compressImageWithDefaultQuality(pictureUri.path, 307200L)
                } else {
                    smallFilePath = ImageUtils.compressImageWithDefaultQuality(pictureUri.path, 184320L)
                }
            }
            return if (!resizeOnly) pictureUri else Uri.parse(smallFilePath)
        }

        override fun onPostExecute(filePath: Uri) {
            // Uri - Uri to resized image or original
            if (activity is QuickCameraListener && pageHeightState != PageHeightState.COLLAPSED) { // check activity
                removePreview()
                onPictureSent(filePath)
                return
            }
            Timber.d("SendPictureAsyncTask result discarded, menu is collapsed")
        }
    }

    private fun isCameraEnabled(): Boolean =
            activity is QuickCameraListener && (activity as QuickCameraListener).isCameraEnabled()

    private fun showPreview(path: Uri, previewPath: String?, effect: FilterOption?, previewEnabled: Boolean, isPhoto: Boolean, orientation: Int) {
        // The camera is paused here and resumed in removePreview. The tag must match
        // getPreviewFragment's lookup, and commit only schedules the transaction, so the lookup
        // finds the fragment once it has run.
        getCameraViewModel()?.pause()
        val effectName = effect?.name
        val previewFragment = PreviewFragment.newInstance(path, previewPath, effectName, null, previewEnabled, false, isPhoto, orientation)
        childFragmentManager
                .beginTransaction()
                .replace(R.id.frag_preview_container, previewFragment, "previewFragment")
                .commit()
    }

    /**
     * Forwards a sent or gallery-picked Uri to the host and hides the enhancements menu.
     */
    private fun onPictureSent(path: Uri?) {
        // Notify listener
        if (activity is QuickCameraListener) {
            (activity as QuickCameraListener).onPictureSent(path)
        }
        // Hide the effects menu in any case
        hideEnhancementsMenu()
    }

    override fun onCancel() {
        if (activity is QuickCameraListener) {
            (activity as QuickCameraListener).onCameraClosed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A gallery pick that succeeds is forwarded as a sent picture. A cancel only marks
        // external calls as handled on the activity controller, when one exists.
        if (requestCode == galleryRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the Image from data
                val selectedImage = data!!.data
                onPictureSent(selectedImage)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                val activity = activity
                if (activity is CustomABActivity) {
                    val activityController = activity.activityController
                    if (activityController != null) {
                        activityController.setExternalCallsHandled(true)
                    }
                }
            }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Attaching to any host that is not a QuickCameraListener throws. The screen size read
        // here feeds the threshold in onStateScrolled.
        if (activity !is QuickCameraListener) {
            throw RuntimeException("Not a QuickCameraListener activity!")
        } else {
            this.listener = activity
        }
        getActivity()?.windowManager?.defaultDisplay?.getSize(screenSize)
    }

    override fun onDestroy() {
        Timber.v("onDestroy")
        super.onDestroy()
    }

    override fun onDestroyView() {
        Timber.v("onDestroyView")
        super.onDestroyView()
    }

    override fun onDetach() {
        Timber.v("onDetach")
        super.onDetach()
    }

    private fun getPreviewFragment() = childFragmentManager.findFragmentByTag("previewFragment") as? PreviewFragment

    /**
     * Counterpart of showPreview: removes the tagged preview, then resumes the camera and its
     * preview even if no preview was found.
     */
    private fun removePreview() {
        getPreviewFragment()?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
        getCameraViewModel()?.resume()
        getCameraViewModel()?.startPreview()
    }

    /**
     * Sticky delivery hands over the last posted state as soon as the fragment registers. Unlike
     * onStateChanged it only stores the state, and turns on continuous autofocus for EXPANDED.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventShareMenuStateChange(ev: PagerStateHolder) {
        pageHeightState = ev.state
        if (pageHeightState == PageHeightState.EXPANDED)
            getCameraViewModel()?.setContinuousAutoFocus()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so pager events arrive only while the fragment is resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // EventBus throws when a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With the state still null this enters the COLLAPSED branch: the enhancements menu is
        // hidden, the action bar shown and the preview stopped.
        onStateChanged(PageHeightState.COLLAPSED) //initially camera is collapsed
    }

    /**
     * Listener interface for container class.
     */
    interface QuickCameraListener {
        fun isUsingFrontCamera(): Boolean

        fun onCameraClosed()

        fun onPictureSent(imageUri: Uri?)

        fun onPictureSelected(imageUri: Uri)

        /**
         * Called after each startCameraPreview.
         */
        fun onCaptureFinished()

        /**
         * Decides which compression limit SendPictureAsyncTask uses.
         */
        fun isCameraEnabled(): Boolean
    }

    companion object {

        /**
         * Factory method to create the fragment. Use this instead
         * of a constructor.
         * @return a new fragment that is not limited to photos
         */
        @JvmStatic
        fun newInstance(): QuickCameraFragment {
            val arguments = Bundle()
            // Stored in the arguments bundle, which Android keeps when it recreates the fragment.
            arguments.putBoolean(CameraFragment.photosOnlyKey, false)
            val fragment = QuickCameraFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
