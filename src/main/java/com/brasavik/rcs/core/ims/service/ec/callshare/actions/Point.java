package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

/**
 * A point of a drawing, or a latitude and longitude on a map.
 */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
