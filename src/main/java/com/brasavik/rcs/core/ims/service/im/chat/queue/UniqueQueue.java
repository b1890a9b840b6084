package com.brasavik.rcs.core.ims.service.im.chat.queue;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * First-in first-out queue holding each element once. Adding an element already queued keeps
 * its first place.
 */
public class UniqueQueue<E> {

    private final LinkedHashSet<E> elements = new LinkedHashSet<E>();

    /**
     * Adds an element at the tail
     *
     * @return false when it was already queued
     */
    public synchronized boolean add(E element) {
        return elements.add(element);
    }

    /**
     * Adds the elements at the tail in their order, skipping those already queued
     */
    public synchronized boolean addAll(Collection<? extends E> collection) {
        return elements.addAll(collection);
    }

    /**
     * Returns the head without removing it, or null when empty
     */
    public synchronized E peek() {
        return elements.isEmpty() ? null : elements.iterator().next();
    }

    /**
     * Removes an element wherever it is
     *
     * @return true if it was queued
     */
    public synchronized boolean remove(E element) {
        return elements.remove(element);
    }

    public synchronized boolean isEmpty() {
        return elements.isEmpty();
    }

    public synchronized int size() {
        return elements.size();
    }
}
