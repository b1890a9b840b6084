package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Обработчик действия по отпусканию нажатия на кнопку виджета ввода сообщения.
 */
final class ComposeTouchReleaseListener implements View.OnTouchListener {

    final InputComposeView composeView;

    ComposeTouchReleaseListener(InputComposeView parent) {
        composeView = parent;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (composeView.inputListener != null && composeView.pending) {
            int action = event.getActionMasked();
            // Cancel counts as a release, so a reported long press always gets a matching
            // onMicReleased.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                composeView.pending = false;
                composeView.inputListener.onMicReleased();
                // Consuming the event skips the view's own touch handling, so the pressed state is
                // cleared here.
                view.setPressed(false);
                return true;
            }
        }
        return false;
    }
}
