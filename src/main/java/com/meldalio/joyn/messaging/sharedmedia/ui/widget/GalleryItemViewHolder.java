/*
 * Fills one square cell of the shared media row, either with an image or video preview or with an
 * icon and two lines of text for files, audio and locations. Image and video binds go through
 * loadImage. It sends a remote path not yet recorded in the view's item_content_tag through
 * AsyncBitmapLoader, which decodes the preview bytes off the main thread; any other path goes
 * straight to loadInto. loadInto gives GIFs to Glide with a GlideImageTarget and everything else
 * to Picasso with a PicassoImageCallback, and both write the shown path back into that tag. reset
 * cancels these loads and clears the tag so the cell can be rebound.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.widget;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.RequestCreator;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.StringUtils2;

import java.io.File;

public final class GalleryItemViewHolder extends RecyclerView.ViewHolder {
    protected ImageView backgroundView;
    protected ImageView iconView;
    protected TextView titleView;
    protected TextView subtitleView;
    /**
     * The preview decode of the last remote bind; reset takes it back.
     */
    private AsyncBitmapLoader previewLoader;

    /**
     * Every bind method uses all four views, so the inflated item layout has to contain each id.
     */
    public GalleryItemViewHolder(View item) {
        super(item);

        titleView = (TextView) item.findViewById(R.id.shared_media_gallery_item_text);
        subtitleView = (TextView) item.findViewById(R.id.shared_media_gallery_item_subtext);

        backgroundView = (ImageView) item.findViewById(R.id.shared_media_gallery_item_background);
        iconView = (ImageView) item.findViewById(R.id.shared_media_gallery_item_icon);
    }

    final void loadInto(final ImageView imageView, final String path, final File file,
                        final BitmapDrawable preview) {
        // A path starting with "http" is parsed as a remote URI; anything else is treated as a
        // local file path. The URI is used only when no File was given.
        Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));

        // Whether to use the GIF path is decided by MimeType.fromUrl on the path string. The
        // decoded preview, which may be null, becomes the placeholder.
        if (MimeType.fromUrl(path).isGif()) {
            RequestOptions options = new RequestOptions()
                    .placeholder(preview)
                    .dontAnimate();
            Glide.with(imageView.getContext())
                    .asGif()
                    .load(file == null ? uri : file)
                    .apply(options)
                    .into(new GlideImageTarget(this, imageView, path));
        } else {
            RequestCreator picassoBuilder = file != null
                    ? RcsApplication.getInstance().getLocalRcsComponent().getPicasso().load(file)
                    : RcsApplication.getInstance().getLocalRcsComponent().getPicasso().load(uri);

            // Cells built by ShareMediaRow get fixed square params of cellSize, e.g. 357 by 357,
            // so Picasso decodes at that size. MATCH_PARENT (-1) and WRAP_CONTENT (-2) fail the
            // check, so no resize is applied.
            int height = this.itemView.getLayoutParams().height;
            int width = this.itemView.getLayoutParams().width;
            if (height > 0 && width > 0) {
                picassoBuilder.resize(width, height);
            }

            picassoBuilder
                    .placeholder(preview)
                    .centerCrop()
                    .tag("picasso.media_gallery")
                    .into(imageView, new PicassoImageCallback(this, imageView, path));
        }
    }

    private void loadImage(final ImageView imageView, final String path, final File file, final byte[] bitmap) {
        if (imageView == null) {
            return;
        }

        String tag = (String) imageView.getTag(R.id.item_content_tag);
        // A File takes precedence over the path, both for the tag check and for loading.
        String fullPath = file != null ? file.getPath() : path;

        // Only a non-blank remote path that differs from the last path recorded as shown gets a
        // preview decode. Example: binding the same URL twice without reset finds the tag equal
        // and calls loadInto directly with no placeholder.
        if (!StringUtils2.isBlank(fullPath) &&
                fullPath.startsWith("http") &&
                (tag == null || !fullPath.equals(tag))) {
            previewLoader = new AsyncBitmapLoader(this, imageView, bitmap, fullPath, file);
            // The thread pool lets several cells decode at once instead of queuing on AsyncTask's
            // default serial executor.
            previewLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            // For local files and paths already shown, the preview bytes go unused.
            loadInto(imageView, fullPath, file, null);
        }
    }

    /**
     * The item view is made visible again because ShareMediaRow.hideRemaining may have set it to
     * GONE on an earlier fill.
     */
    public final View bindImageFile(File file, byte[] bitmap, View.OnClickListener clickListener) {
        backgroundView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);

        loadImage(backgroundView, null, file, bitmap);

        // Remove any color filter for background image view: it might have messed this up
        // previously on the same view
        backgroundView.clearColorFilter();
        backgroundView.setOnClickListener(clickListener);

        itemView.setVisibility(View.VISIBLE);
        return backgroundView;
    }

    public final View bindImageUrl(String imageUrl, byte[] bitmap, View.OnClickListener clickListener) {
        backgroundView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);

        loadImage(backgroundView, imageUrl, null, bitmap);

        // Remove any color filter for background image view: it might have messed this up
        // previously on the same view
        backgroundView.clearColorFilter();
        backgroundView.setOnClickListener(clickListener);

        itemView.setVisibility(View.VISIBLE);
        return backgroundView;
    }

    /**
     * Clearing the background keeps a picture from an earlier image bind from showing behind the
     * file icon.
     */
    public final View bindFile(String displayName, String fileSize, View.OnClickListener clickListener) {
        backgroundView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);

        backgroundView.setImageDrawable(null);
        backgroundView.clearColorFilter();
        iconView.setImageResource(R.drawable.ic_shared_media_file);
        iconView.setColorFilter(0xFF232323);
        titleView.setText(displayName);
        titleView.setTextColor(0xFF232323);
        subtitleView.setText(fileSize);
        subtitleView.setTextColor(0xFF232323);
        backgroundView.setOnClickListener(clickListener);

        itemView.setVisibility(View.VISIBLE);
        return backgroundView;
    }

    public final View bindAudio(String displayName, String time, View.OnClickListener clickListener) {
        backgroundView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);

        backgroundView.setImageDrawable(null);
        backgroundView.clearColorFilter();

        iconView.setImageResource(R.drawable.ic_shared_media_mic);
        iconView.setColorFilter(0xFF232323);

        titleView.setText(displayName);
        titleView.setTextColor(0xFF232323);
        subtitleView.setText(time);
        subtitleView.setTextColor(0xFF232323);

        backgroundView.setOnClickListener(clickListener);

        itemView.setVisibility(View.VISIBLE);
        return backgroundView;
    }

    /**
     * The duration goes in titleView and the title in subtitleView.
     */
    public final View bindVideo(String path, String title, byte[] bitmap, String time, View.OnClickListener clickListener) {
        backgroundView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);

        loadImage(backgroundView, path, null, bitmap);

        // The white icon and text rely on the filter set below, 0x64 alpha black (about 39%),
        // which darkens the preview.
        iconView.setImageResource(R.drawable.ic_shared_media_video);
        iconView.setColorFilter(Color.WHITE);
        titleView.setText(time);
        titleView.setTextColor(Color.WHITE);
        subtitleView.setText(title);
        subtitleView.setTextColor(Color.WHITE);

        // We set color filter here so that the background image view shows darker
        backgroundView.setColorFilter(0x64000000);
        backgroundView.setOnClickListener(clickListener);

        itemView.setVisibility(View.VISIBLE);
        return backgroundView;
    }

    public final View bindLocation(String displayName, String coords, View.OnClickListener clickListener) {
        backgroundView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);

        backgroundView.setImageDrawable(null);
        backgroundView.clearColorFilter();

        iconView.setImageResource(R.drawable.ic_shared_media_loc);
        iconView.setColorFilter(0xFF232323);

        titleView.setText(displayName);
        titleView.setTextColor(0xFF232323);
        subtitleView.setText(coords);
        subtitleView.setTextColor(0xFF232323);

        backgroundView.setOnClickListener(clickListener);

        itemView.setVisibility(View.VISIBLE);
        return backgroundView;
    }

    /**
     * Clearing the tag makes the next bind of the same remote path load again instead of counting
     * as already shown. Loads still running for the item shown before are cancelled, so that they
     * can't land on the next one. Visibilities other than the icon and the click listener are left
     * for the next bind to set.
     */
    public final void reset() {
        if (previewLoader != null) {
            // With cancel(false) a running decode still finishes, but AsyncTask then skips
            // onPostExecute, so loadInto never runs for the old item.
            previewLoader.cancel(false);
        }
        // Both loaders are cancelled because loadInto uses either one, depending on whether the
        // path was a GIF.
        RcsApplication.getInstance().getLocalRcsComponent().getPicasso().cancelRequest(backgroundView);
        Glide.with(backgroundView.getContext()).clear(backgroundView);
        backgroundView.setImageDrawable(null);
        backgroundView.setTag(R.id.item_content_tag, null);
        // Only the icon is hidden here; the background and text views stay visible but empty until
        // the next bind.
        iconView.setVisibility(View.GONE);
        titleView.setText("");
        subtitleView.setText("");
    }
}
