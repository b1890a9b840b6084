/*
 * Holds one background color as a sketch action and carries it across an Android Parcel.
 * writeToParcel puts the TYPE_BACKGROUND tag before the color, so reading must go through
 * SketchAction.CREATOR, which consumes the tag and then calls the Parcel constructor here.
 */
package com.meldalio.rcslib.core.api.ec.callshare.sketch.action;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.service.ec.callshare.actions.BackgroundColor;

/**
 * Represents a sketch background change action.
 *
 */
public class BackgroundColorAction extends SketchAction {

    private int color;

    public BackgroundColorAction() {
        // NOP
    }

    /**
     * Constructs a new instance from the core background color action.
     *
     * @param backgroundColor The core BackgroundColor object.
     */
    public BackgroundColorAction(@NonNull final BackgroundColor backgroundColor) {
        this(backgroundColor.getColor());
    }



    public static final Creator<BackgroundColorAction> CREATOR = new BackgroundColorActionCreator();

    /**
     * Reads only the color and expects the type tag to be consumed already; SketchActionCreator
     * calls it after its switch on that tag.
     */
    protected BackgroundColorAction(final Parcel in) {
        this.color = in.readInt();
    }

    private BackgroundColorAction(final int color) {
        this.color = color;
    }

    public final int getColor() {
        return color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag must come first, because SketchActionCreator reads it to pick which subclass
        // decodes the rest.
        dest.writeInt(TYPE_BACKGROUND);
        dest.writeInt(color);
    }



}
