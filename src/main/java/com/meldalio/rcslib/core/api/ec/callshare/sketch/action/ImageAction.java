/*
 * Carries raw image bytes as a sketch action across an Android Parcel. The parcel holds the
 * TYPE_IMAGE tag, then a length, then the bytes. Reading goes through SketchAction.CREATOR, which
 * consumes the tag before the Parcel constructor here reads the length.
 */
package com.meldalio.rcslib.core.api.ec.callshare.sketch.action;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Image;

/**
 * Represents an image sketch action.
 *
 */
public class ImageAction extends SketchAction {

    private byte[] bytes;

    public ImageAction() {
        // NOP
    }

    /**
     * Constructs a new instance from the core image action.
     *
     * @param image The core Image object.
     */
    public ImageAction(@NonNull final Image image) {
        this(image.getBytes());
    }

    public static final Creator<ImageAction> CREATOR = new ImageActionCreator();

    protected ImageAction(final Parcel in) {
        // A length of 0 stands for no image. A null or empty array is written as 0 and reads back
        // as null, so an empty array becomes null after a round trip.
        final int length = in.readInt();
        if (length > 0) {
            this.bytes = new byte[length];
            // readByteArray fills an array whose size must match the written one. The explicit
            // length written before the bytes is what lets this array be sized first.
            in.readByteArray(bytes);
        } else {
            this.bytes = null;
        }
    }

    private ImageAction(final byte[] bytes) {
        this.bytes = bytes;
    }

    public final byte[] getBytes() {
        return bytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(TYPE_IMAGE);
        // Both null and zero-length arrays take the else branch, so the reader never allocates an
        // empty array.
        if (bytes != null && bytes.length > 0) {
            dest.writeInt(bytes.length);
            dest.writeByteArray(bytes);
        } else {
            dest.writeInt(0);
        }
    }



}
