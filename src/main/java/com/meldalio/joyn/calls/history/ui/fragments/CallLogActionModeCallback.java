/*
 * Turns a long press on a call log row into the fragment's contextual action mode, and keeps swipe
 * gestures switched off. The press starts the mode through the hosting AppCompatActivity, with the
 * fragment as the mode's callback. It then stores the mode in the fragment's actionMode field and
 * passes the same mode to the adapter, so both hold one shared mode reference.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.SwipeTouchListener;

/**
 * Starts the contextual action mode when a call log item is long-pressed.
 */
final class CallLogActionModeCallback implements SwipeTouchListener.SwipeCallback {
    final CallLogFragment fragment;


    CallLogActionModeCallback(CallLogFragment callLogFragment) {
        this.fragment = callLogFragment;
    }


    @Override
    public final void onItemLongPress(View root, int position) {
        // A long press does nothing while a mode is already running, before the fragment is
        // attached to an activity, or when it lands on the direct call header view.
        if (fragment.actionMode == null && fragment.getActivity() != null && root.getId() != R.id.frag_direct_call_header) {
            fragment.actionMode = ((AppCompatActivity) fragment.getActivity()).startSupportActionMode(fragment);

            // The adapter gets the same mode object the fragment holds, so list selection and the
            // mode stay in step.
            fragment.callLogAdapter.setActionMode(fragment.actionMode);
        }
    }

    @Override
    public final boolean isSwipeEnabled() {
        // Returning false disables swiping, which is why the move, completed and cancelled
        // callbacks below do no work.
        return false;
    }
    @Override
    public final boolean onSwipeMove(MotionEvent motionEvent, MotionEvent motionEvent2, View view, int i, float f, float f2) {
        return false;
    }
    @Override
    public final void onSwipeCompleted(MotionEvent motionEvent, View view, int i) {
    }
    @Override
    public final void onSwipeCancelled() {
    }
}
