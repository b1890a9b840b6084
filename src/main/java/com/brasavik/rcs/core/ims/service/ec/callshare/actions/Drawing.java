/*
 * Stroke action with width, color, an erase flag and a point list. Width and color are fixed at
 * construction, while points and erase are set afterwards. Points stays null until setPoints is
 * called, and the serializer reads it to write the stroke.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

public class Drawing extends Action {
    private float width;
    private int color;
    private Points points;
    /**
     * Defaults to false, so a stroke is a normal draw unless setErase(true) is called.
     */
    private boolean erase;

    public Drawing(float width, int color) {
        super(Action.Type.Drawing);
        this.width = width;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public Points getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public boolean isErase() {
        return erase;
    }

    public void setErase(boolean erase) {
        this.erase = erase;
    }

    public void setPoints(Points points) {
        this.points = points;
    }

    @Override
    public String toString() {
        return "Action [type=" + getType() + "; erase=" + erase + "; width=" + width + "; color="
                + color + "; points=" + points + "]";
    }
}
