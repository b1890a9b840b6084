package com.meldalio.observableviews;

/**
 * The direction of the last scroll of an ObservableScrollView, as the int it keeps. 0, the
 * field's start value, means that no scroll has been seen yet.
 */
public final class ScrollDirection {
    /** The content moved toward its top: the scroll offset got smaller. */
    public static final int UP = 1;
    /** The content moved toward its bottom: the scroll offset got larger. */
    public static final int DOWN = 2;

    private ScrollDirection() {
    }
}
