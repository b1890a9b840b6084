/*
 * Wraps one lazily built EventBus shared by all callers, for posting plain or sticky events,
 * registering subscribers once, and reading sticky events back as services by class.
 */
package com.meldalio.rcslib.core;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    private static volatile EventBus instance;

    /**
     * Returns the latest sticky event posted under that exact class, or null if none was posted
     * sticky.
     */
    public static <T> T getService(Class<T> serviceClass) {
        return getBus().getStickyEvent(serviceClass);
    }

    private static EventBus getBus() {
        if (instance == null) {
            // Double-checked locking, so that only one bus is built; the volatile field makes it
            // visible to other threads.
            synchronized (EventBusUtils.class) {
                if (instance == null) {
                    instance = EventBus.builder().build();
                }
            }
        }
        return instance;
    }

    public static void postEvent(Object event) {
        postEvent(event, false);
    }

    public static void postEvent(Object event, boolean isSticky) {
        if (isSticky) {
            getBus().postSticky(event);
        } else {
            getBus().post(event);
        }
    }

    public static void registerSubscriber(Object subscriber) {
        if (!getBus().isRegistered(subscriber)) {
            getBus().register(subscriber);
        }
    }

    public static boolean hasSubscriber(Class<?> subscriberType) {
        return getBus().hasSubscriberForEvent(subscriberType);
    }

    public static void unregisterSubscriber(Object object) {
        getBus().unregister(object);
    }
}
