/*
 * Shows one local image, GIF or video file full screen; createIntent builds the launching intent
 * with the file URI and a delete flag in its extras. onCreate reads the file type and always loads
 * the file into the photo view. For video it also shows the video frame and play button and hands
 * taps on the frame to a click listener. Video playback runs through a lazily created
 * PlaybackHelper tagged with unknownHistoryId, and its listener callbacks switch the play button's
 * visibility. The menu always keeps share, shows delete only when allowed, and sends delete
 * through a confirm dialog.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.meldalio.joyn.IntentFactory;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.camera.ui.PlaybackHelper;
import com.meldalio.joyn.common.extensions.ImageViewExtensionsKt;
import com.meldalio.joyn.common.ui.RcsAccessChecker;
import com.meldalio.joyn.common.ui.dialogs.BaseDialog;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.permissions.ui.activities.PermissionsActivity;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.MimeType;

import java.io.File;
import java.util.HashMap;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import timber.log.Timber;

public final class MediaPreviewActivity extends PermissionsActivity implements PlaybackHelper.PlaybackListener {
    public static final Companion Companion = new Companion();
    /**
     * Marker id for playback started from this screen: togglePlayback plays under it, and both
     * onPause and togglePlayback compare the helper's current id with it to tell whether the
     * loaded media belongs to this activity.
     */
    private static final HistoryId unknownHistoryId = new HistoryId(ChatMessageType.UNKNOWN, 0L);
    @Inject
    public Picasso picasso;
    /**
     * Created on first use; maps view id to found view. A lookup that returned null is stored as
     * null, so the next call searches again.
     */
    private HashMap viewCache;
    /**
     * Each of the three lazy values is computed on its first getValue and then reused for the rest
     * of the activity's life.
     */
    private final Lazy playbackHelperLazy = LazyKt.lazy(new PlaybackHelperProvider(this));
    private final Lazy fileUriLazy = LazyKt.lazy(new MediaPreviewFileUriProvider(this));
    private final Lazy allowDeleteLazy = LazyKt.lazy(new AllowDeleteProvider(this));

    private final PlaybackHelper getPlaybackHelper() {
        return (PlaybackHelper) playbackHelperLazy.getValue();
    }

    private final Uri getFileUri() {
        return (Uri) fileUriLazy.getValue();
    }

    private View findCachedView(int id) {
        if (viewCache == null) viewCache = new HashMap<>();
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsApplication.getRcsComponent().inject(this);
        setContentView(R.layout.activity_media_preview);
        setSupportActionBar((Toolbar) findCachedView(ResourceIds.ViewIds.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
            supportActionBar.setDisplayShowTitleEnabled(false);
        // The type drives the setup below: video adds the video frame and play button, and zoom is
        // turned on only when isImage() is true.
        MimeType mimeType = MimeType.fromUri(getApplicationContext(), getFileUri());
        if (mimeType.isVideo()) {
            ((FrameLayout) findCachedView(ResourceIds.ViewIds.videoView)).setOnClickListener((View.OnClickListener) new MediaPreviewClickListener(this));
            FrameLayout videoView = (FrameLayout) findCachedView(ResourceIds.ViewIds.videoView);
            videoView.setVisibility(View.VISIBLE);
            ImageView playButton = (ImageView) findCachedView(ResourceIds.ViewIds.playButton);
            playButton.setVisibility(View.VISIBLE);
        }

        PhotoView photoView = (PhotoView) findCachedView(ResourceIds.ViewIds.photoView);
        Uri fileUri = getFileUri();
        // This runs for every type, not only images, so video previews also fill the photo view.
        ImageViewExtensionsKt.loadImage(photoView, fileUri, mimeType);
        ((PhotoView) findCachedView(ResourceIds.ViewIds.photoView)).setZoomable(mimeType.isImage());
        photoView = (PhotoView) findCachedView(ResourceIds.ViewIds.photoView);
        photoView.setVisibility(View.VISIBLE);
        Timber.d("MediaPreviewActivity created fileUri=" + getFileUri() + " type=" + mimeType);
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        getTintManager().setTintColor(-1);
        // A local file is shown without the service: the checks are turned off in onCreate, before
        // the first onResume, so the access check there skips service, other client, network and
        // roaming.
        RcsAccessChecker activityController = getActivityController();
        activityController.setCheckRcsService(false);
        activityController.setCheckMultiClient(false);
        activityController.setCheckNetwork(false);
        activityController.setCheckRoaming(false);

    }

    @Override
    protected final void onResume() {
        super.onResume();
        getActivityController().runAccessCheck();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        inflateMenu(R.menu.menu_media_preview, menu);
        MenuItem menuItem = menu.findItem(R.id.action_delete);
        // Share is left as inflated; only the delete item's visibility depends on allowDeleteLazy.
        menuItem.setVisible((Boolean) allowDeleteLazy.getValue());
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // No case returns early: after handling, every item is still passed to super, and super's
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_delete:
                ConfirmDialog.Builder builder = new ConfirmDialog.Builder((Context) this);
                builder.setTitle(R.string.media_preview_delete_confirm_title);
                builder.setSubtitle(R.string.media_preview_delete_confirm_message);
                builder.setButtonOneText(R.string.media_preview_delete_confirm_positive);
                builder.setButtonTwoText(R.string.media_preview_delete_confirm_negative);
                // Nothing is removed in this method; the user's answer is handled by
                // PreviewDialogListener.
                builder.setListener((BaseDialog.DialogButtonListener) new PreviewDialogListener(this));
                builder.create().show();
                break;

            case R.id.action_share:
                Intent shareIntent = IntentFactory.newShareFileIntent(getFileUri(), getApplicationContext());
                startActivity(shareIntent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Playback is released only when the helper's current id is unknownHistoryId, so media the
        // helper holds under any other id is left alone.
        if (getPlaybackHelper().isCurrentId(unknownHistoryId))
            getPlaybackHelper().release();
    }

    /**
     * The three playback callbacks keep the play button in step: it is shown when playback is
     * paused or released and hidden while playback runs.
     */
    @Override
    public final void onPaused() {
        ImageView playButton = (ImageView) findCachedView(ResourceIds.ViewIds.playButton);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onResumed() {
        ImageView playButton = (ImageView) findCachedView(ResourceIds.ViewIds.playButton);
        playButton.setVisibility(View.GONE);
    }

    @Override
    public final void onReleased() {
        ImageView playButton = (ImageView) findCachedView(ResourceIds.ViewIds.playButton);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onProgress(int current, int total) {}

    @Override
    protected final int getThemeResourceId(int theme) {
        // Replaces the requested theme with its translucent variant from ThemeUtils.
        return ThemeUtils.getTranslucentTheme(theme);
    }

    /**
     * If this screen's media is already loaded in the helper, only play or pause is toggled.
     * Otherwise the activity registers as listener and starts playing the file path into the video
     * frame under unknownHistoryId, which is what later makes isCurrentId true.
     */
    public static final void togglePlayback(MediaPreviewActivity activity) {
        if (activity.getPlaybackHelper().isCurrentId(unknownHistoryId)) {
            activity.getPlaybackHelper().togglePlayback();
        } else {
            activity.getPlaybackHelper().setListener((PlaybackHelper.PlaybackListener) activity);
            PlaybackHelper helper = activity.getPlaybackHelper();
            Uri fileUri = activity.getFileUri();
            String path = fileUri.getPath();
            HistoryId historyId = unknownHistoryId;
            FrameLayout videoView = (FrameLayout) activity.findCachedView(ResourceIds.ViewIds.videoView);
            helper.playFromPath(path, historyId, videoView);
        }
    }

    public static final boolean canPreview(File file) {
        MimeType mimeType = MimeType.fromFile(file);
        // GIF is checked apart from isImage; any other type returns false.
        return mimeType.isGif() || mimeType.isImage() || mimeType.isVideo();
    }

    public static final Intent createIntent(Context context, File file, Bundle options) {
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        intent.putExtra("EXTRA_FILE_URI", (Parcelable) Uri.fromFile(file));
        // Delete is allowed exactly when options is non-null, even if the bundle is empty.
        intent.putExtra("EXTRA_ALLOW_DELETE", options != null);
        // Options are copied after the two extras, so an options key with the same name replaces
        // the value set above.
        if (options != null) intent.putExtras(options);
        return intent;
    }

    /**
     * Empty holder with a private constructor; its one instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {}
    }
}
