package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

/**
 * One action of a shared sketch or map. Close and Undo carry nothing but their type; the other
 * kinds are subclasses with their own data.
 */
public class Action {

    /**
     * Kind of action, one per element of the actions document
     */
    public enum Type {
        Version, Close, Drawing, Undo, Bounds, Marker, Remove, User, BackgroundColor, Image
    }

    private final Type type;

    public Action(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Action [type=" + type + "]";
    }
}
