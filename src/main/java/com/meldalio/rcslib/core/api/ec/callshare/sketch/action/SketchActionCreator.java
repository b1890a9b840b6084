/*
 * Decodes any sketch action. It reads the leading type tag that each subclass writes and
 * dispatches to that subclass's Parcel constructor, which reads the rest. Undo and close carry
 * nothing beyond the tag, so they are built with no-arg constructors. An unknown tag throws
 * ParcelFormatException.
 */
package com.meldalio.rcslib.core.api.ec.callshare.sketch.action;

import android.os.Parcel;
import android.os.ParcelFormatException;
import android.os.Parcelable;

final class SketchActionCreator implements Parcelable.Creator<SketchAction> {
    @Override
    public SketchAction createFromParcel(Parcel in) {
        final int type = in.readInt();
        switch(type) {
            case SketchAction.TYPE_DRAWING: return new DrawingAction(in);
            case SketchAction.TYPE_IMAGE: return new ImageAction(in);
            case SketchAction.TYPE_UNDO: return new UndoAction();
            case SketchAction.TYPE_BACKGROUND: return new BackgroundColorAction(in);
            case SketchAction.TYPE_CLOSE: return new CloseAction();
            default: throw new ParcelFormatException("Unknown SketchAction type: " + type);
        }
    }

    @Override
    public SketchAction[] newArray(int size) {
        return new SketchAction[size];
    }
}
