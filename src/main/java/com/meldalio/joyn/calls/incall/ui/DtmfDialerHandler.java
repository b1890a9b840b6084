/*
 * Extends the dialer key-tone player so that each key press and release is also sent as a DTMF
 * tone through the bound call service, when a session was given.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.annotation.TargetApi;
import android.os.Build;

import com.meldalio.joyn.calls.dialer.ui.DialerTonePlayer;
import com.meldalio.rcslib.calls.CallServiceBinder;

/**
 * {@link DialerTonePlayer} that also plays the DTMF tone of the pressed key on the current call.
 *
 */
@TargetApi(Build.VERSION_CODES.M)
public final class DtmfDialerHandler extends DialerTonePlayer {

    /**
     * Maps a tone id to its DTMF character: ids 0 to 9 give the digits, 10 gives '*' and 11 gives
     * '#'.
     */
    private static char[] DTMF_CHARS;
    private CallServiceBinder session;

    public DtmfDialerHandler(CallServiceBinder session) {
        this.session = session;
    }

    @Override
    public final void playTone(int toneId, int mode) {
        super.playTone(toneId, mode);
        // With a null session only the local tone plays; toneId must lie within 0 to 11 or the
        // array lookup throws.
        if (session != null) {
            session.getService().playDtmfTone(DTMF_CHARS[toneId]);
        }
    }

    /**
     * Stop currently playing tone.
     */
    @Override
    public final void stopPlaying() {
        super.stopPlaying();
        if (session != null) {
            session.getService().stopDtmfTone();
        }
    }

    static {
        DTMF_CHARS = new char[12];
        DTMF_CHARS[0] = '0';
        DTMF_CHARS[1] = '1';
        DTMF_CHARS[2] = '2';
        DTMF_CHARS[3] = '3';
        DTMF_CHARS[4] = '4';
        DTMF_CHARS[5] = '5';
        DTMF_CHARS[6] = '6';
        DTMF_CHARS[7] = '7';
        DTMF_CHARS[8] = '8';
        DTMF_CHARS[9] = '9';
        DTMF_CHARS[11] = '#';
        DTMF_CHARS[10] = '*';
    }
}
