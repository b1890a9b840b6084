/*
 * Holds a serializable snapshot of a drawing: the image as PNG bytes plus tool, size, colors,
 * alpha and name. setBitmap compresses a Bitmap into imageBytes and toBitmap decodes them back, so
 * the image can go through Java serialization, which Bitmap itself does not support. The static
 * tempFile path, built from rootDirectory, names where the snapshot is kept between sessions.
 */
package com.meldalio.joyn.malmal.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.ColorInt;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.malmal.MalmalSize;
import com.meldalio.joyn.malmal.MalmalTool;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import timber.log.Timber;

/**
 * Serializable drawing state.
 */
public final class MalmalPicture implements Serializable {

    /**
     * PNG-encoded image; null when no bitmap was set or setBitmap got null, and then toBitmap
     * returns null.
     */
    private byte[] imageBytes;
    /**
     * Static, so it is read from settings once when the class loads and is not part of the
     * serialized form.
     */
    public static final String rootDirectory = RcsSettings.getInstance().getMalmalRootDirectory();
    public static final String tempFile = rootDirectory + "/.malfix_tmp";
    
    private String name;
    private MalmalTool currentTool;
    /**
     * Tool kept aside, stored separately from currentTool; nothing in this class links the two.
     */
    private MalmalTool savedTool;
    private MalmalSize size;
    /**
     * Pixel size stored separately from size; the setters do not keep the two in step.
     */
    private int sizePixels;
    public final int getSizePixels() {
        return sizePixels;
    }

    public final void setSizePixels(int sizePixels) {
        this.sizePixels = sizePixels;
    }

    private int strokeColor;
    private int fillColor;
    private int alpha;
    
    public final Bitmap toBitmap() {
        if (imageBytes != null) {
            Bitmap original = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            // The decoded bitmap is copied into a mutable ARGB_8888 one so it can be drawn on, and
            // the decoded original is recycled to free its pixels at once.
            Bitmap copy = original.copy(Bitmap.Config.ARGB_8888, true);
            original.recycle();
            return copy;
        }

        return null;
    }

    public final void setStrokeColor(@ColorInt int strokeColor) {
        this.strokeColor = strokeColor;
    }

    @ColorInt
    public final int getStrokeColor() {
        return strokeColor;
    }
    
    public final void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Timber.w("Unable to get bytes form bitmap.");
            imageBytes = null;
        }
        else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            imageBytes = stream.toByteArray();
        }
    }

    public final void setSize(MalmalSize size) {
        this.size = size;
    }

    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public final void setCurrentTool(MalmalTool currentTool) {
        this.currentTool = currentTool;
    }

    public final void setFillColor(@ColorInt int fillColor) {
        this.fillColor = fillColor;
    }

    @ColorInt
    public final int getFillColor() {
        return fillColor;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final MalmalTool getCurrentTool() {
        return currentTool;
    }

    public final MalmalTool getSavedTool() {
        return savedTool;
    }

    public final void setSavedTool(MalmalTool savedTool) {
        this.savedTool = savedTool;
    }

    public final MalmalSize getSize() {
        return size;
    }

    public final int getAlpha() {
        return alpha;
    }
    
    public final String getName() {
        return name;
    }

}
