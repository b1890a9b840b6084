package com.meldalio.rcslib.core.api.calls.gsm;

import com.meldalio.rcslib.core.api.ec.observer.ObserverAdapter;

import timber.log.Timber;

/**
 * Both a session abort and any error make the audio note go out by file transfer instead.
 */
final class AudioFallbackCallback extends ObserverAdapter {

    final PostCallManager.AudioSendTask audioSender;

    final String audioPath;


    AudioFallbackCallback(PostCallManager.AudioSendTask task, String audioPath) {
        audioSender = task;
        this.audioPath = audioPath;
    }


    @Override
    public final void onAborted() {
        Timber.i("Call unanswered session aborted: Try send audio note by FT");
        audioSender.sendViaFileTransfer(audioPath);
    }

    @Override
    public final void onError(int code) {
        Timber.i("Call unanswered session error (%1$s): Try send audio note by FT", code);
        audioSender.sendViaFileTransfer(audioPath);
    }


}
