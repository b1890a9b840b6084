package com.meldalio.observableviews;

/**
 * Interface for listening to scroll events
 */
public interface ScrollListener {
}
