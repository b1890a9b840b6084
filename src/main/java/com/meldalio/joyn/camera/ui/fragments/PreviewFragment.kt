/*
 * Shows a captured or received picture, GIF or video before it is sent, and lets the user crop and
 * rotate it, apply enhancement filters, pick a send size and play videos. newInstance packs the
 * arguments; onCreate reads them and builds an ImageProcessor whose callbacks (showImages,
 * showBlurImage, showCropLoadError, showArFailure) fill the views. onViewCreated wires the buttons
 * and starts loading. Send runs from onSendPressed, which saves edits when there are any, to
 * sendFile and then Listener.onSend. Views are found again from the current view on each access,
 * so they are null whenever the fragment has no view.
 */
package com.meldalio.joyn.camera.ui.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.AppCompatImageView
import android.view.GestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.meldalio.joyn.R
import com.meldalio.joyn.ResourceIds.ViewIds
import com.meldalio.joyn.camera.FilterOption
import com.meldalio.joyn.camera.FilterType
import com.meldalio.joyn.camera.NoEnhancementMode
import com.meldalio.joyn.camera.ui.ImageCharacteristics
import com.meldalio.joyn.camera.ui.ImageProcessor
import com.meldalio.joyn.camera.ui.PlaybackHelper
import com.meldalio.joyn.common.ImageUtils
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment
import com.meldalio.joyn.common.ui.widget.LoadingWheelView
import com.meldalio.joyn.messaging.chat.FileTransfer
import com.meldalio.joyn.preferences.JoynPreferences
import com.meldalio.rcslib.ui.widget.CropView
import com.meldalio.rcslib.ui.widget.TintImageView
import com.meldalio.rcslib.utils.ViewUtils

import timber.log.Timber

import java.io.File

/**
 * The fragment is also the resize radio group's checked-change listener and the enhancements
 * menu's listener, so both report straight back here.
 */
class PreviewFragment : BasePermissionFragment(),
        RadioGroup.OnCheckedChangeListener,
        CameraEnhancementsMenuFragment.Listener {

    /**
     * Host callbacks. onAttach takes the parent fragment if it implements this, otherwise the
     * context, and throws if neither does.
     */
    interface Listener {

        /**
         * smallSize is true only when the resize menu exists and its small-size radio button is
         * checked.
         */
        fun onSend(uri: Uri, smallSize: Boolean)
        fun onCancel()
        fun onEdit()
        /**
         * A nonzero result is written as the bottom margin, in pixels, of the options layout; zero
         * leaves the layout as it is.
         */
        fun getResizeMode(): Int
    }

    /**
     * The static forwarders let the listener and callback classes reach private members and
     * actions.
     */
    companion object {
        // Entry points for the listener and callback classes of this package.
        @JvmStatic fun getPlayButton(fragment: PreviewFragment) = fragment.playButton
        @JvmStatic fun getImageHandler(fragment: PreviewFragment) = fragment.imageHandler
        @JvmStatic fun getEnhancementsMenu(fragment: PreviewFragment) = fragment.enhancementsMenu
        @JvmStatic fun getRenderingParentLayout(fragment: PreviewFragment) = fragment.renderingParentLayout
        @JvmStatic fun getFilePath(fragment: PreviewFragment) = fragment.filePath
        @JvmStatic fun getNonEnhancementPicPath(fragment: PreviewFragment) = fragment.nonEnhancementPicPath
        /**
         * Same effect as setViewRotation: it sets the rotation and makes the view visible.
         */
        @JvmStatic fun rotateView(view: View, rotation: Float) {
            view.rotation = rotation
            ViewUtils.setVisibilityIfChanged(view, View.VISIBLE)
        }
        @JvmStatic fun onSetupResizeMenu(fragment: PreviewFragment, isPortrait: Boolean) = fragment.setupResizeMenu(isPortrait)
        /**
         * Each of these press forwarders needs the fragment's view to exist; otherwise the `!!`
         * throws.
         */
        @JvmStatic fun onSendPressed(fragment: PreviewFragment) = fragment.onSendPressed(fragment.view!!)
        @JvmStatic fun onCancelPressed(fragment: PreviewFragment) = fragment.onCancelPressed(fragment.view!!)
        @JvmStatic fun onPlayPressed(fragment: PreviewFragment) = fragment.onPlayPressed(fragment.view!!)
        @JvmStatic fun onEditPressed(fragment: PreviewFragment) = fragment.onEditPressed(fragment.view!!)
        @JvmStatic fun onEditCancelPressed(fragment: PreviewFragment) = fragment.onEditCancelPressed(fragment.view!!)
        @JvmStatic fun onEditRotatePressed(fragment: PreviewFragment) = fragment.onEditRotatePressed(fragment.view!!)
        @JvmStatic fun onEditDonePressed(fragment: PreviewFragment) = fragment.onEditDonePressed(fragment.view!!)
        @JvmStatic fun showResizeMenu(fragment: PreviewFragment) = fragment.showResizeMenu()
        /**
         * Slides the resize options back up and moves the resize button row back to its resting
         * place.
         */
        @JvmStatic fun hideResizeMenu(fragment: PreviewFragment) = fragment.animateResizeMenu(false)
        @JvmStatic fun hideMainOptions(fragment: PreviewFragment) = fragment.hideMainOptions()
        @JvmStatic fun onSnackbarDismiss(fragment: PreviewFragment) = fragment.dismissProgressSnackbar()
        @JvmStatic fun onSendFile(fragment: PreviewFragment, path: String) = fragment.sendFile(path)
        /**
         * Passing a null preview makes showImages ask the image handler to build the blur image
         * from this bitmap.
         */
        @JvmStatic fun onImageReady(fragment: PreviewFragment, image: Bitmap) = fragment.showImages(image, null)
        @JvmStatic fun onPreviewReady(fragment: PreviewFragment, image: Bitmap, blurImage: Bitmap?) = fragment.showImages(image, blurImage)
        @JvmStatic fun showBlurImage(fragment: PreviewFragment, bitmap: Bitmap?) = fragment.showBlurImage(bitmap)
        @JvmStatic fun showArFailure(fragment: PreviewFragment) = fragment.showArFailure()
        @JvmStatic fun showCropLoadError(fragment: PreviewFragment) = fragment.showCropLoadError()

        /**
         * Argument bundle keys, written by newInstance and read in onCreate.
         */
        private const val FILE_PATH_KEY = "filePath"
        private const val PIC_PATH_KEY = "non_enhancement_picture_path"
        private const val CAM_ENHANCEMENT_KEY = "camera_enhancement_name"
        private const val FILE_TRANSFER_KEY = "fileTransfer"
        private const val IS_VIDEO_KEY = "isVideo"
        private const val IS_GIF_KEY = "isGif"
        private const val ALLOW_EDIT_KEY = "allowEdit"
        private const val EXIF_ORIENTATION_KEY = "exifOrientation"
        private const val IS_QUICKPIC_KEY = "isQuickPic"

        /**
         * Only the uri's path is stored, so a uri without a path leaves filePath to come from the
         * transfer. isQuickPic is always stored as false here.
         */
        fun newInstance(uri: Uri?, originalFilePath: String?, camEnhancement: String?,
                fileTransfer: FileTransfer?, isVideo: Boolean, isGif: Boolean, allowEdit: Boolean, exifOrientation: Int): PreviewFragment {
            return PreviewFragment().apply {
                arguments = Bundle().apply {
                    putString(FILE_PATH_KEY, uri?.path)
                    putString(PIC_PATH_KEY, originalFilePath)
                    putString(CAM_ENHANCEMENT_KEY, camEnhancement)
                    putParcelable(FILE_TRANSFER_KEY, fileTransfer)
                    putBoolean(IS_VIDEO_KEY, isVideo)
                    putBoolean(IS_GIF_KEY, isGif)
                    putBoolean(ALLOW_EDIT_KEY, allowEdit)
                    putInt(EXIF_ORIENTATION_KEY, exifOrientation)
                    putBoolean(IS_QUICKPIC_KEY, false)
                }
            }
        }
    }

    // Views of the fragment layout, null while there is no view
    private val renderingParentLayout get() = view?.findViewById<FrameLayout>(ViewIds.renderingParentLayout)
    /**
     * Each getter runs findViewById on every access, so a view swapped or removed after inflation
     * is seen at once.
     */
    private val previewImage get() = view?.findViewById<ImageView>(ViewIds.previewImage)
    private val cropView get() = view?.findViewById<CropView>(ViewIds.cropView)
    private val loadingView get() = view?.findViewById<LoadingWheelView>(ViewIds.loadingView)
    private val sendButton get() = view?.findViewById<TintImageView>(ViewIds.sendButton)
    private val cancelButton get() = view?.findViewById<TintImageView>(ViewIds.cancelButton)
    private val resizeButton get() = view?.findViewById<AppCompatImageView>(ViewIds.resizeButton)
    private val editButton get() = view?.findViewById<TintImageView>(ViewIds.editButton)
    private val previewCameraEnhancementsButton get() = view?.findViewById<TintImageView>(ViewIds.previewCameraEnhancementsButton)
    private val editCancelButton get() = view?.findViewById<TintImageView>(ViewIds.editCancelButton)
    private val editRotateButton get() = view?.findViewById<TintImageView>(ViewIds.editRotateButton)
    private val editDoneButton get() = view?.findViewById<TextView>(ViewIds.editDoneButton)
    private val mainOptionsLayout get() = view?.findViewById<LinearLayout>(ViewIds.mainOptionsLayout)
    private val resizeLayout get() = view?.findViewById<FrameLayout>(ViewIds.resizeLayout)
    private val editOptionsLayout get() = view?.findViewById<LinearLayout>(ViewIds.editOptionsLayout)
    private val cameraEnhancementsButtonSpace get() = view?.findViewById<View>(ViewIds.cameraEnhancementsButtonSpace)
    private val imageBlur get() = view?.findViewById<ImageView>(ViewIds.imageBlur)
    private val resizePortraitViewStub get() = view?.findViewById<ViewStub>(ViewIds.resizePortraitViewStub)
    private val resizeLandscapeViewStub get() = view?.findViewById<ViewStub>(ViewIds.resizeLandscapeViewStub)

    /** The view with this id in the fragment layout, for the listeners; null while there is no view. */
    fun findViewCached(id: Int): View? = view?.findViewById(id)

    /**
     * The file that is sent when nothing has changed; it comes from the uri path or, failing that,
     * from the transfer.
     */
    private lateinit var filePath: String
    /**
     * The unenhanced copy used as the source for new filters. It equals filePath when no separate
     * original was given, and it is deleted before sending only when it differs.
     */
    private lateinit var nonEnhancementPicPath: String
    /**
     * The filter already applied to filePath, so reselecting it reloads that file instead of
     * enhancing again.
     */
    private lateinit var cameraEnhancementOfPicture: FilterOption
    private var fileTransfer: FileTransfer? = null
    /**
     * A value of 90 or 270 means the stored width and height are swapped relative to how the image
     * is shown.
     */
    private var exifOrientation: Int = -1
    private var isVideo: Boolean = false
    private var isGif: Boolean = false
    private var allowEdit: Boolean = false
    private var isQuickPic: Boolean = false
    private lateinit var imageHandler: ImageProcessor
    private var snackbar: Snackbar? = null
    private lateinit var actionListener: Listener
    private lateinit var displaySize: Point
    /**
     * True only for still, editable, non-quick pictures that are portrait after orientation is
     * applied. It controls the enhancements button, menu and swipe gestures.
     */
    private var canEnhance:Boolean = false
    /**
     * Null until setupResizeMenu inflates a stub. A translationY of 0 is taken as meaning the menu
     * is open.
     */
    private var resizeOptions: RadioGroup? = null
    private var enhancementsMenu: CameraEnhancementsMenuFragment? = null
    /**
     * Found in the activity's hierarchy, not the fragment's own view, after the video stub is
     * inflated.
     */
    private var playButton: ImageView? = null
    /**
     * Set only for videos in onViewCreated; every use is behind an isVideo check.
     */
    private lateinit var playbackHelper: PlaybackHelper
    private val playbackListener = PlaybackListener(this)

    override fun getContentViewId() = R.layout.camera_preview_fragment

    /**
     * The host is resolved here, before onCreate and onViewCreated, which both use actionListener.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        actionListener = when {
            parentFragment is Listener -> parentFragment as Listener
            context is Listener -> context
            else -> throw ClassCastException("Parent must implement CameraPreviewFragment.Listener")
        }
    }

    /**
     * Switches the resize button icon to match the checked option, so the button shows the size
     * that will be sent.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        resizeButton!!.setImageResource(if (checkedId == R.id.camera_preview_original_size) R.drawable.ic_camera_preview_original_res else R.drawable.ic_camera_preview_standard_res)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val path = arguments?.getString(FILE_PATH_KEY)
        val originalPath = arguments?.getString(PIC_PATH_KEY)
        val enhancementName = arguments?.getString(CAM_ENHANCEMENT_KEY)
        // A missing or unknown filter name falls back to NoEnhancementMode.
        val color = FilterType.values().firstOrNull { it.name == enhancementName } ?: NoEnhancementMode.INSTANCE
        cameraEnhancementOfPicture = color
        fileTransfer = arguments?.getParcelable(FILE_TRANSFER_KEY)

        isVideo = arguments?.getBoolean(IS_VIDEO_KEY) ?: false
        isGif = arguments?.getBoolean(IS_GIF_KEY) ?: false
        allowEdit = arguments?.getBoolean(ALLOW_EDIT_KEY) ?: false
        exifOrientation = arguments?.getInt(EXIF_ORIENTATION_KEY) ?: -1
        isQuickPic = arguments?.getBoolean(IS_QUICKPIC_KEY) ?: false

        // At least one source path is required; otherwise the fragment has nothing to show or
        // send.
        if(path == null && fileTransfer == null) {
            throw IllegalArgumentException("At least one of filePath and transfer must not be null")
        }
        filePath = path ?: fileTransfer!!.filePath
        // Without an original path the enhancement source is the sent file itself, so
        // deleteTemporaryPicture then deletes nothing.
        nonEnhancementPicPath = originalPath ?: filePath

        val imageFile = nonEnhancementPicPath


        // Dimensions are read from the unenhanced file. For example, a 4000x3000 image with
        // orientation 90 becomes 3000x4000, counts as portrait, and can be enhanced.
        val imageSize = ImageUtils.getImageDimensions(imageFile).apply {
            if(exifOrientation == 90 || exifOrientation == 270) {
                this.swap()
            }
        }

        canEnhance = !isQuickPic && !isVideo && allowEdit && imageSize.isPortrait()

        // Stays at 0,0 if there is no activity yet. Landscape resize layout reads its x value.
        displaySize = Point()
        activity?.windowManager?.defaultDisplay?.getSize(displaySize)

        // The rendering layout is passed as a lambda so the processor always gets the current
        // view's layout, or null. The first image callback adapts showImages to a single bitmap
        // with no preview blur.
        imageHandler = ImageProcessor(
                requireContext(),
                { renderingParentLayout },
                ImageCharacteristics(
                        0,
                        cameraEnhancementOfPicture,
                        imageSize),
                { bitmap: Bitmap -> showImages(bitmap, null) },
                ::showBlurImage,
                ::showImages,
                ::showCropLoadError,
                ::showArFailure
        )

    }

    /**
     * prepare here pairs with release in onStop, so the processor is active only while the
     * fragment is started.
     */
    override fun onStart() {
        super.onStart()
        imageHandler.prepare()
    }

    override fun onStop() {
        super.onStop()
        // isVideo is tested first so playbackHelper is touched only when it was initialized.
        if (isVideo && playbackHelper.isPlaying()) {
            playbackHelper.release()
        }
        imageHandler.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        previewImage!!.setOnClickListener(::onPlayPressed)
        cancelButton!!.setOnClickListener(::onCancelPressed)
        editButton!!.setOnClickListener(::onEditPressed)
        sendButton!!.setOnClickListener(::onSendPressed)
        editCancelButton!!.setOnClickListener(::onEditCancelPressed)
        editRotateButton!!.setOnClickListener(::onEditRotatePressed)
        editDoneButton!!.setOnClickListener(::onEditDonePressed)
        resizeButton!!.setOnClickListener(::onResizePressed)
        previewCameraEnhancementsButton!!.setOnClickListener(::onEnhancementsPressed)

        // The touch listener returns true and so consumes every event, which stops the preview's
        // click handling. canEnhance is false for videos, so video taps are unaffected.
        if(canEnhance) {
            val gestureFt = GestureDetector(
                context,
                PreviewGestureListener(this))
            previewImage!!.setOnTouchListener { v, event ->
                gestureFt.onTouchEvent(event)
                true
            }
        }
        // Editing is offered only for still images whose arguments allowed it.
        editButton.setVisible(if(!isVideo && allowEdit) true else false)
        val vis = if(canEnhance) true else false
        previewCameraEnhancementsButton.setVisible(vis)
        cameraEnhancementsButtonSpace.setVisible(vis)

        // The child menu fragment is kept and synced only when enhancing is possible; otherwise it
        // is removed so it cannot be shown.
        if(canEnhance) {
            enhancementsMenu = childFragmentManager.findFragmentById(R.id.fragment_camera_enhancements_menu) as? CameraEnhancementsMenuFragment
            enhancementsMenu?.apply {
                clearBackground()
                setListener(this@PreviewFragment)
                //This ensures we sync up the menu,
                //in some cases cameraEnhancementOfPicture is NoEnhancementMode and this is skipped
                if(cameraEnhancementOfPicture != NoEnhancementMode.INSTANCE) {
                    // Preselects the picture's current filter so the menu matches what is
                    // displayed.
                    setEffect(cameraEnhancementOfPicture)
                }
            }
        } else {
            childFragmentManager.findFragmentById(R.id.fragment_camera_enhancements_menu)?.let {
                childFragmentManager.beginTransaction().remove(it).commit()
            }
        }

        // The video stub must be inflated before the play button can be found in the activity.
        if (isVideo) {
            view.findViewById<ViewStub>(ViewIds.videoViewStub)!!.inflate()
            playButton = activity?.findViewById<View>(R.id.camera_preview_play) as? ImageView
            playbackHelper = PlaybackHelper(view.context)
            playbackHelper.resetScaleMode()
        }
        // A nonzero resize mode lifts the options above the keyboard by that many pixels.
        val keyboardMargin = actionListener.getResizeMode()
        if (keyboardMargin != 0) {
            val params = view.findViewById<FrameLayout>(ViewIds.optionsLayout)!!.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = keyboardMargin
        }
        // GIFs skip showImages, so the load callback itself rotates the controls (90° in
        // landscape, 0° in portrait) and sets up the resize menu.
        if (isGif) {
            val unit = previewImage
            imageHandler.loadGif(
                filePath,
                unit
            ) {
                val isPortrait = ViewUtils.isPortrait(view.context)
                val rotation = if (isPortrait) 0f else 90f
                setViewRotation(resizeButton!!, rotation)
                setViewRotation(sendButton!!, rotation)
                setViewRotation(cancelButton!!, rotation)
                setupResizeMenu(isPortrait)
            }
        } else {
            // Still images and videos load through the handler, which reports back through
            // showImages.
            imageHandler.loadImage(filePath,exifOrientation, cameraEnhancementOfPicture)
        }
    }

    /**
     * Chooses the cheapest source. No enhancement reloads the unenhanced file, the already applied
     * filter reloads filePath, and any other filter is computed from the unenhanced file while a
     * progress snackbar shows. showImages dismisses it, and showArFailure is the failure path.
     */
    override fun onEffectSelected(cameraEnhancement: FilterOption) {
        if(cameraEnhancement == NoEnhancementMode.INSTANCE) {
            imageHandler.loadImage(nonEnhancementPicPath, exifOrientation, cameraEnhancement)
        } else if(cameraEnhancement == cameraEnhancementOfPicture) {
            imageHandler.loadImage(filePath, exifOrientation, cameraEnhancement)
        } else {
            showProgressSnackbar()
            imageHandler.enhanceImage(cameraEnhancement, nonEnhancementPicPath, exifOrientation)
        }
    }

    override fun onMenuHidden() {
        /**
         * NOOP
         */
    }

    /**
     * Brings the main options back after hideMainOptions slid them away to open the menu.
     */
    override fun onMenuClosed() {
        ViewUtils.animateIn(mainOptionsLayout)
    }

    /**
     * For video this toggles playback, releasing while playing and otherwise starting in the
     * activity's preview container. For a still image a tap closes the resize menu if it is open.
     */
    private fun onPlayPressed(view: View) {
        if (isVideo) {
            if(playbackHelper.isPlaying()) {
                playbackHelper.release()
            } else {
                playbackHelper.setListener(playbackListener)
                playbackHelper.playFromPath(
                        filePath,
                        null,
                        activity?.findViewById<View>(R.id.camera_preview_container) as? ViewGroup ?: throw NullPointerException()
                )
            }
        } else {
            // A translationY of 0 means the menu is showing; a null menu compares false and
            // nothing happens.
            if (resizeOptions?.translationY == 0f) {
                animateResizeMenu(false)
            }
        }
    }

    private fun onResizePressed(view: View) =
        showResizeMenu()

    private fun onEnhancementsPressed(view: View) =
            showEnhancementsMenu()

    /**
     * Opening the menu is a chain: the main options slide away first, and the menu shows when that
     * finishes.
     */
    private fun showEnhancementsMenu() =
       hideMainOptions()

    /**
     * Deletes the separate unenhanced copy and releases the processor before telling the host, so
     * nothing is left behind after cancelling.
     */
    private fun onCancelPressed(view: View) {
        deleteTemporaryPicture()
        imageHandler.release()
        actionListener.onCancel()
    }

    /**
     * Switches to crop mode: it hides the main options and preview and shows the crop controls,
     * crop view and blurred background.
     */
    private fun onEditPressed(view: View) {
        actionListener.onEdit()
        mainOptionsLayout.setVisible(false)
        previewImage.setVisible(false)
        editOptionsLayout.setVisible(true)
        cropView.setVisible(true)
        imageBlur.setVisible(true)
    }

    /**
     * If nothing changed, the original file is sent at once. Otherwise the current image is saved
     * first and sending continues in the save callback with the new path.
     */
    private fun onSendPressed(view: View) {
        if(imageHandler.isUnchanged()) {
            Timber.d("No changes were done, send initial file= ${filePath}")

            deleteTemporaryPicture()
            sendFile(filePath)
        } else {
            showProgressSnackbar()
            imageHandler.saveCurrentImage {
                string: String->
                deleteTemporaryPicture()
                sendFile(string)
            }
        }
    }

    /**
     * Runs before every send and cancel. The separate copy is only the source for filters and is
     * not needed afterwards.
     */
    private fun deleteTemporaryPicture() {
        if(nonEnhancementPicPath != filePath) { // the unenhanced copy is a separate file
            File(nonEnhancementPicPath).delete()
        }
    }

    /**
     * Releases the processor and disables every control so a second send or edit cannot start
     * while the host handles this one.
     */
    private fun sendFile(string: String) {
        imageHandler.release()
        loadingView.setVisible(true)
        sendButton!!.disable()
        cancelButton!!.disable()
        resizeButton!!.disable()
        editButton!!.disable()
        playButton.setVisible(false)
        previewImage!!.apply {
            isEnabled = false
        }
        resizeOptions?.apply {
            if (translationY == 0f) {
                animateResizeMenu(false)
            }
        }
        // Defaults to false when no resize menu was set up, for example when a stored resize
        // preference hides it.
        val smallSize = resizeOptions?.let { it.checkedRadioButtonId == R.id.camera_preview_small_size } ?: false
        actionListener.onSend(Uri.parse(string), smallSize)
    }

    /**
     * Drops pending rotations and returns to preview mode. requestLayout makes the crop view
     * measure again for its next showing.
     */
    private fun onEditCancelPressed(view: View) {
        imageHandler.cancelRotations()
        showPreviewMode()
        cropView!!.requestLayout()
    }

    /**
     * Each press rotates by 270°. The snackbar stays until the rotated image arrives through
     * showImages.
     */
    private fun onEditRotatePressed(view: View) {
        showProgressSnackbar()
        imageHandler.rotate270()
    }

    /**
     * Crops to the crop view's current selection and shows the result, then leaves edit mode.
     */
    private fun onEditDonePressed(view: View) {
        imageHandler.cropAndShow(cropView!!)
        showPreviewMode()
    }

    /**
     * The exact reverse of the view changes made in onEditPressed.
     */
    private fun showPreviewMode() {
        mainOptionsLayout.setVisible(true)
        previewImage.setVisible(true)
        editOptionsLayout.setVisible(false)
        cropView.setVisible(false)
        imageBlur.setVisible(false)
    }

    /**
     * The menu is shown only in the slide-away completion Runnable, so it never overlaps the main
     * options.
     */
    private fun hideMainOptions() =
        ViewUtils.slideAwayThen(mainOptionsLayout, false, Runnable {
            enhancementsMenu?.show()
        })

    /**
     * Anchored on the edit options layout and shown until dismissProgressSnackbar runs, from
     * showImages or the companion's onSnackbarDismiss.
     */
    private fun showProgressSnackbar() {
        snackbar = Snackbar.make(editOptionsLayout!!, R.string.shared_sketch_crop_processing, Snackbar.LENGTH_INDEFINITE).apply {
            show()
        }
    }

    /**
     * Clearing the field makes later dismissals do nothing.
     */
    private fun dismissProgressSnackbar() {
        snackbar?.apply {
            dismiss()
            snackbar = null
        }
    }

    fun isCropViewVisible() = cropView?.visibility == View.VISIBLE

    fun isVideo() = isVideo

    /**
     * Each image result ends here. It dismisses progress, updates both the preview and the crop
     * view, supplies or requests the blurred background for still images, and turns the controls
     * for the current orientation.
     */
    private fun showImages(originalImage: Bitmap, preview: Bitmap?) {
        dismissProgressSnackbar()
        previewImage?.setImageBitmap(originalImage)
        cropView?.setBitmap(originalImage)
        if (!isVideo) {
            preview?.let {
                imageBlur!!.setImageBitmap(it)
            } ?: run {
                imageHandler.loadBlurImage(originalImage, null)
            }
        }
        // Portrait gives 0° and landscape 90°. Videos turn only the play button, while still
        // images also turn the resize button and set up the resize menu.
        val isPortrait = ViewUtils.isPortrait(requireContext())
        val rotation: Int = if (isPortrait) 0 else 90
        if (isVideo) {
            playButton?.let { setViewRotation(it, rotation.toFloat()) }
        } else {
            setViewRotation(resizeButton!!, rotation.toFloat())
            setupResizeMenu(isPortrait)
        }
        setViewRotation(sendButton!!, rotation.toFloat())
        setViewRotation(cancelButton!!, rotation.toFloat())
    }


    /**
     * A null bitmap leaves the current blur image in place.
     */
    private fun showBlurImage(bitmap: Bitmap?) {
        bitmap?.let { imageBlur!!.setImageBitmap(it) }
    }

    /**
     * Resets the menu selection so it does not show a filter that failed to apply.
     */
    private fun showArFailure() {
        Toast.makeText(context, R.string.shared_sketch_ar_fail, Toast.LENGTH_SHORT).show()
        enhancementsMenu?.resetSelection()
    }

    private fun showCropLoadError() {
        Toast.makeText(context, R.string.shared_sketch_crop_load_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * A saved "always original" or "always reduce" preference hides the resize control completely.
     * A ViewStub leaves the hierarchy once inflated, so on a later call its lookup returns null
     * and the `?.inflate()` does nothing.
     */
    private fun setupResizeMenu(isPortrait: Boolean) {

        if(JoynPreferences.isResizeOriginal(context) || JoynPreferences.isResizeReduce(context)) {
            Timber.i("Ignoring setupResizeMenu due to user's preference")
            resizeLayout!!.visibility = View.GONE
            return
        }
        Timber.d("setupResizeMenu isPortrait=$isPortrait")

        if (isPortrait) {
            resizePortraitViewStub?.inflate()
        } else {
            resizeLandscapeViewStub?.inflate()
        }
        resizeOptions = activity?.findViewById<View>(R.id.camera_preview_resize_options) as? RadioGroup
        resizeOptions?.setOnCheckedChangeListener(this)
        activity?.findViewById<View>(R.id.camera_preview_small_size)?.setOnClickListener {
            animateResizeMenu(false)
        }
        activity?.findViewById<View>(R.id.camera_preview_original_size)?.setOnClickListener {
            animateResizeMenu(false)
        }
        // In landscape the group is given a height equal to the display width and turned 90° about
        // its top-left corner, which swings it left of its origin. It is then shifted right by
        // that same width, for example 1080 pixels for both.
        if (!isPortrait) {
            resizeOptions?.apply {
                val params = layoutParams
                params.height = displaySize.x
                pivotX = 0f
                pivotY = 0f
                rotation = 90f
                translationX = displaySize.x.toFloat()
                layoutParams = params
                setBackgroundResource(R.drawable.bg_dark_scrim_left)
            }
        }
    }

    /**
     * Opening starts a still-invisible menu one height above its place, slides it to 0 and lifts
     * the resize layout by its own height. Closing slides the menu up by its height and returns
     * the layout to 0.
     */
    private fun animateResizeMenu(animateIn: Boolean) {
        resizeOptions?.apply {
            Timber.d("animateResizeMenu animateIn=$animateIn")
            if (animateIn) {
                if (visibility == View.INVISIBLE) {
                    visibility = View.VISIBLE
                    translationY = -height.toFloat()
                }
                animate().translationY(0f)
                resizeLayout!!.animate().translationY(-resizeLayout!!.height.toFloat())
            } else {
                animate().translationY(-height.toFloat())
                resizeLayout!!.animate().translationY(0f)
            }
        }
    }

    private fun showResizeMenu() = animateResizeMenu(true)

    /**
     * Shared by the image and GIF paths; a rotated control is also made visible.
     */
    private fun setViewRotation(view: View, rotation: Float) {
        view.rotation = rotation
        ViewUtils.setVisibilityIfChanged(view, View.VISIBLE)
    }

    /**
     * Hiding uses GONE, so hidden views take no space. The nullable receiver lets the getters be
     * passed straight to ViewUtils.
     */
    private fun View?.setVisible(visible: Boolean) {
        ViewUtils.setVisibilityIfChanged(this, if(visible) View.VISIBLE else View.GONE)
    }

    /**
     * Half alpha shows the disabled state, since image views are not dimmed on their own.
     */
    private fun ImageView.disable() {
        this.isEnabled = false
        this.alpha = 0.5f
    }


}
