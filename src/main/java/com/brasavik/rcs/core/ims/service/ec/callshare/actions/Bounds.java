package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

/**
 * The visible area of a shared map, given by two corner points.
 */
public class Bounds extends Action {
    private final Points points;

    public Bounds(Points points) {
        super(Action.Type.Bounds);
        this.points = points;
    }

    public Points getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "Action [type=" + getType() + "; points=" + points + "]";
    }
}
