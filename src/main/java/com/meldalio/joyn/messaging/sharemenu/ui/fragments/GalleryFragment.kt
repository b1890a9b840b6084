/*
 * Shows device images from MediaStore in a staggered grid inside the share menu pager and passes
 * picked images to the hosting activity as file paths. Two loaders run against this fragment: one
 * capped at the 50 newest images and one with no cap. Each returns a list of (file Uri,
 * width/height ratio) pairs that replaces the adapter's items when it finishes. Storage permission
 * gates both the loaders, which return empty lists without it, and the view, through
 * PermissionRequester; a granted request restarts both loaders. In quick-share mode the grid
 * tracks scrolling, follows the pager height state, and shows a FAB whose icon and behavior switch
 * as an action mode starts and ends.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.AsyncTaskLoader
import android.support.v4.content.Loader
import android.support.v4.app.LoaderManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.ActionMode
import android.support.v7.widget.RecyclerView
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.brasavik.rcs.utils.AppUtils
import com.brasavik.rcs.utils.ImageResizeUtils
import com.meldalio.joyn.R
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment
import com.meldalio.joyn.common.ui.widget.GalleryFragmentAdapter
import com.meldalio.joyn.common.ui.widget.SwipeTouchListener
import com.meldalio.joyn.common.ui.widget.list.MultiSelectController
import com.meldalio.joyn.common.ui.widget.list.staggered.GreedoLayoutManager
import com.meldalio.joyn.common.ui.widget.list.staggered.ScrollAwareFABBehavior
import com.meldalio.joyn.common.ui.widget.list.SpacingItemDecoration
import com.meldalio.joyn.common.ui.widget.list.staggered.StaggeredScrollListener
import com.meldalio.joyn.messaging.sharemenu.PagerStateHolder
import com.meldalio.joyn.messaging.sharemenu.ui.widget.ShareMenuViewPager
import com.meldalio.joyn.permissions.PermissionUtils
import com.meldalio.joyn.permissions.ui.PermissionRequester
import com.meldalio.joyn.permissions.ui.widget.PermissionsView
import com.meldalio.rcslib.core.files.MimeType
import com.meldalio.rcslib.utils.ViewUtils

import java.io.File

import timber.log.Timber

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as loader callbacks for both gallery loaders, as selection callback for
 * MultiSelectController, and as a pager page; the host activity must implement
 * GalleryFragmentContainer, because item clicks cast to it.
 */
class GalleryFragment : BasePermissionFragment(), LoaderManager.LoaderCallbacks<List<Pair<Uri, Double>>>, MultiSelectController.SelectionCallback,
    ShareMenuViewPager.PageHeightListener, ShareMenuViewPager.ExpandablePage {
    /**
     * Implemented by the host activity, which receives the file path of each picked image.
     */
    interface GalleryFragmentContainer {
        fun onImagePathSelected(path: String)
    }

    override fun isFullHeight(): Boolean = false

    val selectionManager: MultiSelectController? get() = _selectionManager

    /**
     * Read from arguments in onViewCreated and true when absent; it gates the scroll listener, the
     * FAB, layout expansion and pager-state handling.
     */
    private var isQuickShare: Boolean = true

    private var permissionHandler: PermissionRequester? = null

    private var _selectionManager: MultiSelectController? = null
    /**
     * Created only in quick-share mode and null otherwise.
     */
    private var scrollListener: StaggeredScrollListener? = null
    override fun getContentViewId(): Int = R.layout.gallery_fragment

    /**
     * With no scroll listener (not quick-share, or before the view exists) the content reports it
     * cannot scroll; otherwise it can unless the listener is blocked.
     */
    override fun canScrollContent(): Boolean {
        val listener = scrollListener ?: return false
        return !listener.isBlocked
    }

    fun performShare() { shareSelectedItems() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both loaders report to this fragment, and each onLoadFinished replaces the whole item
        // list with that loader's result.
        loaderManager.initLoader(LOADER_ID, null, this)
        loaderManager.initLoader(LOADER_ID_DETAILED, null, this)
    }

    /**
     * The send item shares the selection; the super result is returned in every case.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.menu_item_send -> {
                shareSelectedItems()
            }
        }

        return super.onActionItemClicked(mode, item)
    }

    /**
     * Switches the FAB to the send icon with no scroll behavior and shows it; this needs the view
     * to exist.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        updateFabForShareMode(false)
        view!!.findViewById<FloatingActionButton>(R.id.galleryFab)!!.show()

        return true
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<Pair<Uri, Double>>> {
        // LOADER_ID gets the 50-row cap; any other id gets the default limit 0, which means no
        // cap.
        return if (id == LOADER_ID) GalleryLoader(context!!, LOADER_LIMIT_COUNT)
        else GalleryLoader(context!!)
    }


    override fun onDestroy() {
        Timber.d("onDestroy")
        super.onDestroy()
    }

    /**
     * Leaving action mode clears the selection and restores the share icon and scroll-aware
     * behavior.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        _selectionManager?.clearSelection()
        updateFabForShareMode(true)
    }

    override fun onDestroyView() {
        Timber.d("onDestroyView")
        super.onDestroyView()
    }

    override fun onDetach() {
        Timber.d("onDetach")
        super.onDetach()
    }

    /**
     * A null Uri or a null path ends the call silently; shareSelectedItems also calls this once
     * per selected position.
     */
    override fun onItemClick(position: Int) {
        val imageUri = (view!!.findViewById<RecyclerView>(R.id.galleryList)!!.adapter as GalleryFragmentAdapter)
            .getItemUri(position) ?: return

        (activity as GalleryFragmentContainer).onImagePathSelected(imageUri.path ?: return)
    }

    override fun onLoadFinished(loader: Loader<List<Pair<Uri, Double>>>, data: List<Pair<Uri, Double>>) {
        (view?.findViewById<RecyclerView>(R.id.galleryList)?.adapter as? GalleryFragmentAdapter)?.setItems(data)
    }

    override fun onLoaderReset(loader: Loader<List<Pair<Uri, Double>>>) { }

    override fun onPause() {
        super.onPause()

        // Paired with registration in onResume, so pager state events arrive only while resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The requester handles its own UI first; then, only for REQUEST_PERMISSIONS_CODE with
        // every permission granted, both loaders restart, since runs made without permission
        // returned empty lists.
        permissionHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            if (PermissionUtils.allGranted(permissions, grantResults)) {
                loaderManager.restartLoader(LOADER_ID, null, this)
                loaderManager.restartLoader(LOADER_ID_DETAILED, null, this)
            }
        }
    }

    /**
     * Sticky, so the last posted pager state is delivered on the main thread as soon as onResume
     * registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventShareMenuStateChange(ev: PagerStateHolder) {
        applyMenuState(ev.state)
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so a permission granted elsewhere switches the view to content.
        requestStoragePermissions()

        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isQuickShare = arguments?.getBoolean(ARG_IS_QUICK_SHARE) ?: true

        val adapter = GalleryFragmentAdapter(context)

        // The non-quick-share layout is expanded from the start; rows are capped at 180dp.
        val layoutManager = GreedoLayoutManager(adapter).apply {
            isExpanded = !isQuickShare
            maxRowHeight = ViewUtils.dpToPx(context, 180f).toInt()
        }


        if (isQuickShare) {
            // null if scrolling should not be tracked
            scrollListener = StaggeredScrollListener(layoutManager)
            view!!.findViewById<RecyclerView>(R.id.galleryList)!!.addOnScrollListener(scrollListener!!)
        }

        view!!.findViewById<RecyclerView>(R.id.galleryList)!!.apply {
            this.layoutManager = layoutManager
            this.adapter = adapter

            addItemDecoration(SpacingItemDecoration(ViewUtils.dpToPx(this@GalleryFragment.context, 2.5f).toInt()))
        }

        // Built after the list has its layout manager and adapter; the quick-share flag is passed
        // through.
        val selectionManager = MultiSelectController(view!!.findViewById<RecyclerView>(R.id.galleryList)!!,
            this, isQuickShare).also { _selectionManager = it }
        adapter.setSelectionListener(selectionManager)

        view!!.findViewById<RecyclerView>(R.id.galleryList)!!.apply {
            // The cast requires MultiSelectController to implement SwipeCallback; otherwise it
            // throws ClassCastException.
            addOnItemTouchListener(SwipeTouchListener(this@GalleryFragment.context, selectionManager as SwipeTouchListener.SwipeCallback))
        }
        adapter.setLayoutCallback(layoutManager.layoutCallback)

        view!!.findViewById<FloatingActionButton>(R.id.galleryFab)!!.apply {
            // The FAB exists only in quick-share mode.
            visibility = if (isQuickShare) View.VISIBLE else View.GONE
        }

        view!!.findViewById<FloatingActionButton>(R.id.galleryFab)!!.setOnClickListener(GalleryFabClickListener(this))

        // The requester switches between permissionsView and the list, and reports to
        // GalleryPermissionCallback.
        permissionHandler = PermissionRequester(
            this, view!!.findViewById<PermissionsView>(R.id.permissionsView)!!,
            view!!.findViewById<RecyclerView>(R.id.galleryList)!!,
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"
        ).apply {
            setListener(GalleryPermissionCallback(this@GalleryFragment))
        }
    }

    /**
     * Pager height callbacks and sticky events both funnel into applyMenuState.
     */
    override fun onStateChanged(state: ShareMenuViewPager.PageHeightState) { applyMenuState(state) }
    override fun onStateScrolled(state: ShareMenuViewPager.PageHeightState, offset: Int) { }
    fun isQuickShare() = isQuickShare

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Runs whenever the page becomes visible; before onViewCreated permissionHandler is null
        // and nothing is shown.
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) requestStoragePermissions()
    }

    override fun startActionMode(): ActionMode? {
        // Requires an AppCompatActivity host; this fragment is the ActionMode callback.
        return (activity as AppCompatActivity).startSupportActionMode(this)
    }

    private fun updateFabForShareMode(isShareMode: Boolean) {
        // Share mode sets scroll-aware behavior and the share icon; otherwise no behavior and the
        // send icon. requestLayout lets CoordinatorLayout pick up the changed behavior.
        if (!isQuickShare) return

        val fab = view!!.findViewById<FloatingActionButton>(R.id.galleryFab)!!
        (fab.layoutParams as CoordinatorLayout.LayoutParams).apply {
            behavior = if (isShareMode) ScrollAwareFABBehavior(null, null) else null
        }
        view!!.findViewById<FloatingActionButton>(R.id.galleryFab)!!.requestLayout()
        view!!.findViewById<FloatingActionButton>(R.id.galleryFab)!!
            .setImageResource(if (isShareMode) R.drawable.ic_gallery_share_fab else R.drawable.ic_camera_preview_send)
    }

    private fun applyMenuState(state: ShareMenuViewPager.PageHeightState) {
        // Any state other than FULL_SCREEN un-expands the layout, and COLLAPSED also clears any
        // selection; without a GreedoLayoutManager nothing changes.
        if (!isQuickShare) return

        val layoutManager = view?.findViewById<RecyclerView>(R.id.galleryList)?.layoutManager as? GreedoLayoutManager
        if (layoutManager != null) {
            layoutManager.isExpanded = state == ShareMenuViewPager.PageHeightState.FULL_SCREEN

            if (state == ShareMenuViewPager.PageHeightState.COLLAPSED) {
                selectionManager?.apply {
                    if (hasSelection()) {
                        clearSelection()
                    }
                }
            }
        }
    }

    private fun shareSelectedItems() {
        // Selected positions are read before the selection is cleared; each one goes to the
        // activity separately.
        selectionManager?.selectedPositions?.forEach { position ->
            onItemClick(position)
        }

        selectionManager?.clearSelection()
    }

    private fun requestStoragePermissions() {
        // Shows the list when both storage permissions are held, otherwise the permissions info
        // view.
        if (isPermissionsGranted("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            permissionHandler?.showContent()
        } else {
            permissionHandler?.showPermissionsInfo()
        }
    }

    /**
     * A limit of 0 adds no LIMIT clause.
     */
    private class GalleryLoader (ctx: Context, private val limit: Int = 0) : AsyncTaskLoader<List<Pair<Uri, Double>>>(ctx) {

        private fun loadGalleryItems(): List<Pair<Uri, Double>> {
            val items = mutableListOf<Pair<Uri, Double>>()

            // explicitly check for permission
            if (!AppUtils.hasPermissions(context, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Timber.e("Can't load shared media gallery, no Storage permission")
                return items
            }

            val projection = arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.MIME_TYPE
            )

            // The cap is appended to ORDER BY; limit 50 gives DATE_TAKEN DESC LIMIT 50, the 50
            // newest images.
            val sortOrder = if (limit > 0) "${MediaStore.Images.ImageColumns.DATE_TAKEN} DESC LIMIT $limit"
            else "${MediaStore.Images.ImageColumns.DATE_TAKEN} DESC"

            // Rows with zero size are excluded.
            val whereClause = "${MediaStore.Images.ImageColumns.SIZE} > 0 "
            context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, whereClause, null, sortOrder)
            ?.use {
                while (it.moveToNext()) {
                    // Column 1 is DATA, the file path, following the projection order.
                    val path = it.getString(1)
                    if (path.isNullOrBlank()) continue

                    val imageFile = File(path)
                    // Rows whose file no longer exists on disk are skipped.
                    if (!imageFile.exists()) continue

                    val uri = Uri.fromFile(imageFile)

                    val options = BitmapFactory.Options()
                    // Decodes only the bounds, giving dimensions without allocating pixels.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(path, options)

                    val mimeType = MimeType.fromUrl(path)
                    // Only JPEGs are checked for rotation; any other type counts as 0.
                    val imageRotation =
                        if (mimeType.isJpeg) ImageResizeUtils.getClockwiseRotation(path)
                        else 0

                    // Sideways rotations swap dimensions: a 4000x3000 JPEG rotated 90 gives width
                    // 3000, height 4000 and ratio 0.75.
                    val imageHeight =
                        if (imageRotation == 90 || imageRotation == 270) options.outWidth
                        else options.outHeight
                    val imageWidth =
                        if (imageRotation == 90 || imageRotation == 270) options.outHeight
                        else options.outWidth

                    val ratio = imageWidth.toDouble() / imageHeight

                    items.add(Pair(uri, ratio))
                }
            }

            return items
        }

        override fun loadInBackground(): List<Pair<Uri, Double>> {
            return loadGalleryItems()
        }

        override fun onStartLoading() {
            // Every start forces a fresh query, so no cached result is delivered instead.
            forceLoad()
        }

    }

    companion object {

        private const val LOADER_ID: Int = 1
        private const val LOADER_ID_DETAILED: Int = 2
        private const val ARG_IS_QUICK_SHARE: String = "arg_is_quick_share"
        private const val LOADER_LIMIT_COUNT: Int = 50
        private const val REQUEST_PERMISSIONS_CODE: Int = 100

        /**
         * JvmStatic for Java callers; defaults to quick-share.
         */
        @JvmStatic
        fun newInstance(): GalleryFragment {
            return newInstance(true)
        }

        /**
         * The flag goes into arguments, so it survives fragment recreation, and is read back in
         * onViewCreated.
         */
        fun newInstance(isQuickShare: Boolean): GalleryFragment {
            return GalleryFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_IS_QUICK_SHARE, isQuickShare)
                }
            }
        }
    }

}
