/*
 * Turns the incoming-call view's accept and reject callbacks into one
 * AnswerIncomingCallView.sendCallIntent call on the view it was built with, passing true for
 * accept and false for reject.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

final class AnswerCallbackAdapter implements AnswerIncomingCallView.CallActionListener {
    final AnswerIncomingCallView view;

    AnswerCallbackAdapter(AnswerIncomingCallView view) {
        this.view = view;
    }

    @Override
    public final void onAccept() {
        AnswerIncomingCallView.sendCallIntent(view, true);
    }

    @Override
    public final void onReject() {
        AnswerIncomingCallView.sendCallIntent(view, false);
    }
}
