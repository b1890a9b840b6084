/*
 * Action holding an integer id, written in decimal as the id attribute of a version element under
 * every ActionsVersion.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

public class Version extends Action {
    private int id;

    public Version(int id) {
        super(Action.Type.Version);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Action [type=" + getType() + "; id=" + id + "]";
    }
}
