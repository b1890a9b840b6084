/*
 * Shows a chat sticker from a local file as a still bitmap and, for files ending in .gif, as an
 * animation decoded by the GifView base. setContent only records a new file URI; the sticker
 * appears once loadGif cancels any running decode, sets the still bitmap and starts decoding. The
 * view listens to its own decode events to redraw, and can scale its measured size by a factor
 * taken from its attributes.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

import com.meldalio.joyn.messaging.chat.rcs.StickerUtils;
import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.widget.GifView;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.files.FileUtils2;

import java.io.File;
import java.io.IOException;
import timber.log.Timber;

public class StickerView extends GifView implements GifView.GifListener {

    private Uri uri;

    /**
     * Read from attribute index 0, default 1. A value of 1 leaves measuring entirely to the base
     * class.
     */
    private float scale;

    /**
     * Set on the first measure after a new sticker; the scaled size is then kept until setContent
     * clears the flag.
     */
    private boolean sizeApplied;

    private int scaledHeight;

    private int scaledWidth;

    public StickerView(Context context) {
        super(context);
        init(null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setListener(this);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StickerView);
            scale = a.getFloat(0, 1.0f);
            a.recycle();
        } else {
            scale = 1.0f;
        }
    }

    final void loadBitmap() {
        setImageBitmap(StickerUtils.loadStickerBitmap(uri, getContext()));
    }

    @Override
    public final void onStart() {
        // postInvalidate works from any thread, not only the UI thread.
        postInvalidate();
    }

    /**
     * Set the sticker to the view.
     * @param url path of the sticker file
     * @return <code>true</code> if the view got new content, <code>false</code> otherwise
     */
    public final boolean setContent(String url) {
        if (StringUtils2.isBlank((CharSequence) url)) {
            Timber.w("Set content failed (empty url).");
            return false;
        }

        File file = new File(url);
        // length is 0 for a missing file as well as an empty one, so both are rejected here.
        if (file.length() == 0) {
            Timber.w("Set content failed (empty file).");
            return false;
        }

        Uri newUri = Uri.fromFile(file);
        // A URI equal to the current one is skipped, so binding a view to the sticker it already
        // shows doesn't clear and reload it.
        if (newUri == null || newUri.equals(uri)) {
            Timber.d("Set content ignored. {old: %1$s, new: %2$s}", uri, newUri);
            return false;
        }
        // The old image is cleared and the size flag reset, but nothing new is loaded until
        // loadGif.
        setImageDrawable(null);
        uri = newUri;
        sizeApplied = false;
        return true;
    }

    /**
     * @param start passed on to the GIF decoding
     * @return <code>true</code> if a sticker is set, <code>false</code> otherwise
     */
    public final boolean loadGif(boolean start) {
        if (uri == null) {
            return false;
        }

        // Stops any decode of the previous sticker before its bitmap is replaced.
        cancelDecode();

        loadBitmap();

        // Only the file name suffix decides whether to decode a GIF; other stickers keep just the
        // still bitmap. If the stream can't be opened, the still bitmap stays and true is still
        // returned.
        if (uri.toString().endsWith(".gif")) {
            try {
                startDecode(FileUtils2.openUriStream(uri, getContext()), start);
            } catch (IOException e) {
                Timber.d("Can't set sticker as GIF content. {content-path: %1$s}", uri);
            }
        }

        return true;
    }

    @Override
    public final void onError() {
        // runs the refresh on the UI thread
        post(new StickerRefreshRunnable(this));
    }

    @Override
    public final void onFinish() {
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: measured at 200 by 120 with scale 0.5, the view becomes 100 by 60. The size
        // from the first pass is reused on later passes, even if the constraints change.
        if (scale != 1.0f) {
            if (!sizeApplied) {
                sizeApplied = true;
                scaledHeight = (int) (scale * getMeasuredHeight());
                scaledWidth = (int) (scale * getMeasuredWidth());
            }
            setMeasuredDimension(scaledWidth, scaledHeight);
        }
    }

}
