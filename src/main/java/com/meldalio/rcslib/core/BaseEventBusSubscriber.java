/*
 * Ties event bus registration to a lifecycle, registering the subscriber on start and
 * unregistering it on stop.
 */
package com.meldalio.rcslib.core;

import android.support.annotation.CallSuper;

import com.meldalio.rcslib.utils.LifecycleCallback;

public abstract class BaseEventBusSubscriber implements LifecycleCallback {

    @Override
    @CallSuper
    public void onStart() {
        EventBusUtils.registerSubscriber(this);
    }

    @Override
    @CallSuper
    public void onStop() {
        EventBusUtils.unregisterSubscriber(this);
    }


}
