/*
 * Action carrying one position, which the serializer writes as a user element holding a single
 * 16-byte Base64 point.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

public class User extends Action {
    private Point point;

    public User(Point point) {
        super(Action.Type.User);
        this.point = point;
    }

    public Point getPoint() {
        return point;
    }

    @Override
    public String toString() {
        return "Action [type=" + getType() + "; point=" + point + "]";
    }
}
