/*
 * Action carrying only a string id, written by the serializer as a remove element with an id
 * child.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

public class Remove extends Action {
    private String id;

    public Remove(String id) {
        super(Action.Type.Remove);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Action [type=" + getType() + "; id=" + id + "]";
    }
}
