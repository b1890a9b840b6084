/*
 * Base for presenters that drive a CallControlView. Subclasses supply the active state and
 * release, and reach the view through the protected field.
 */
package com.meldalio.joyn.calls.incall;

public abstract class CallControlPresenter {
    protected CallControlView view;


    public CallControlPresenter(CallControlView view) {
        this.view = view;
    }

    public abstract void setActive(boolean active);

    public abstract boolean isActive();

    public abstract void release();
}
