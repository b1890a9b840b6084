package com.meldalio.rcslib.core.api.calls.gsm;

import com.meldalio.rcslib.core.api.ec.observer.ObserverAdapter;

import timber.log.Timber;

/**
 * A session abort sends the text note by IM or SMS instead; a session error sends it by SMS, as
 * when the session could not be set up.
 */
final class TextFallbackCallback extends ObserverAdapter {

    final PostCallManager.TextSendTask textSender;
    final String text;

    TextFallbackCallback(PostCallManager.TextSendTask task, String text) {
        textSender = task;
        this.text = text;
    }

    @Override
    public final void onAborted() {
        Timber.i("Call unanswered session aborted: Try send text note by IM/SMS");
        textSender.sendTextFallback(text, false);
    }

    @Override
    public final void onError(int code) {
        Timber.i("Call unanswered session error (%1$s): Try send text note by SMS", code);
        textSender.sendTextFallback(text, true);
    }
}
