/*
 * Runnable that posts the service player's current position in milliseconds as a progress event,
 * then reschedules itself on the service handler every 200 ms until it is removed from that
 * handler.
 */
package com.meldalio.joyn.calls.postcall;

/**
 * Runnable, used to send progress updates.
 */
public final class ProgressUpdater implements Runnable {
    final VoiceNotePlayerService service;

    ProgressUpdater(VoiceNotePlayerService service) {
        this.service = service;
    }

    public final void run() {
        VoiceNotePlayerService.getMediaPlayer(service).getCurrentPosition();
        org.greenrobot.eventbus.EventBus.getDefault().post((Object)(new AudioServiceProgressEvent(VoiceNotePlayerService.getMediaPlayer(service).getCurrentPosition())));
        VoiceNotePlayerService.getHandler(service).postDelayed((Runnable)this, 200L);
    }
}
