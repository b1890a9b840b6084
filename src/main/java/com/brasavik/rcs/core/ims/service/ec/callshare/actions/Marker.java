/*
 * Marker action with an id, a position and optional title and snippet text, all filled in through
 * setters after the no-argument constructor. The serializer leaves out title and snippet when they
 * are empty but always writes the point and id, so those two need to be set first.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

public class Marker extends Action {
    private String id;
    private String title;
    private String snippet;
    private Point point;

    public Marker() {
        super(Action.Type.Marker);
    }

    public String getId() {
        return id;
    }

    public Point getPoint() {
        return point;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Action [type=" + getType() + "; id=" + id + "; title=" + title + "; snippet="
                + snippet + "; point=" + point + "]";
    }
}
