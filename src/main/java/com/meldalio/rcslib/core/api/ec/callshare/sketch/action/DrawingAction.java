package com.meldalio.rcslib.core.api.ec.callshare.sketch.action;

import android.graphics.PointF;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Drawing;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a sketch drawing action.
 *
 */
public class DrawingAction extends SketchAction {

    private int color;
    private float width;
    private List<PointF> points = new ArrayList<>();
    private boolean erase;

    /**
     * Constructs a new instance.
     */
    public DrawingAction() {
        // NOP
    }

    /**
     * Constructs a new instance from the core drawing action.
     *
     * @param drawing The core Drawing object.
     */
    public DrawingAction(@NonNull final Drawing drawing) {
        // Core points are cast to float, so a core point (12, 40) becomes PointF(12.0f, 40.0f).
        this(drawing.getColor(), drawing.getWidth(), drawing.isErase());
        for (Point point : drawing.getPoints()) {
            addPoint(point);
        }
    }

    public static final Creator<DrawingAction> CREATOR = new DrawingActionCreator();

    /**
     * Fields are read in the same order writeToParcel writes them after the type tag: color,
     * width, points, erase. SketchActionCreator reads the tag before this runs.
     */
    protected DrawingAction(final Parcel in) {
        this.color = in.readInt();
        this.width = in.readFloat();
        // readTypedList needs a non-null list. The field initializer creates it before this body
        // runs.
        in.readTypedList(this.points, PointF.CREATOR);
        // The erase flag travels as an int. 1 means erase, and any other value means not.
        this.erase = (in.readInt() == 1);
    }

    private DrawingAction(final int color, final float width, final boolean erase) {
        this.color = color;
        this.width = width;
        this.erase = erase;
    }

    /**
     * Returns the color of this action.
     *
     * @return the color
     */
    public final int getColor() {
        return color;
    }

    /**
     * Returns the width of this action.
     *
     * @return the width
     */
    public final float getWidth() {
        return width;
    }

    /**
     * Returns the points of this action.
     *
     * @return the points
     */
    public final List<PointF> getPoints() {
        // Returns the live list, not a copy. Changes made by the caller alter this action and what
        // it later parcels.
        return points;
    }

    private void addPoint(final Point point) {
        addPoint((float) point.x, (float) point.y);
    }

    private void addPoint(final float x, final float y) {
        if (this.points == null) {
            this.points = new ArrayList<>();
        }
        this.points.add(new PointF(x, y));
    }

    /**
     * Getter method for the attribute.
     *
     * @return The {@code erase} attribute.
     */
    public final boolean isErase() {
        return this.erase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(TYPE_DRAWING);
        dest.writeInt(this.color);
        dest.writeFloat(this.width);
        // writeTypedList writes a count followed by each point, which readTypedList reads back in
        // the same order.
        dest.writeTypedList(this.points);
        dest.writeInt(this.erase ? 1 : 0);
    }
}
