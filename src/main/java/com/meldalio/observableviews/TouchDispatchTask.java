/*
 * Holds a parent group and a touch event so that, when the task is run later from the posting
 * view's message queue, the parent receives that event through dispatchTouchEvent.
 */
package com.meldalio.observableviews;

import android.view.MotionEvent;
import android.view.ViewGroup;

final class TouchDispatchTask implements Runnable {
    final ObservableScrollView scrollView;
    final ViewGroup parentGroup;
    final MotionEvent pendingEvent;

    TouchDispatchTask(ObservableScrollView view, ViewGroup parent, MotionEvent event) {
        this.scrollView = view;
        this.parentGroup = parent;
        this.pendingEvent = event;
    }

    @Override
    public final void run() {
        this.parentGroup.dispatchTouchEvent(this.pendingEvent);
    }
}
