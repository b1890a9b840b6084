/*
 * Action holding a single color int for the background; the active ActionsVersion decides how the
 * serializer spells it.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

public class BackgroundColor extends Action {
    private int color;

    public BackgroundColor(int color) {
        super(Action.Type.BackgroundColor);
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "Action [type=" + getType() + "; color=" + color + "]";
    }
}
