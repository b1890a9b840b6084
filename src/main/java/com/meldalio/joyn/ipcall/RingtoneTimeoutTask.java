/*
 * TimerTask that, when its timer fires, logs a timeout warning and stops the sound on the given
 * RingtoneHelper.
 */
package com.meldalio.joyn.ipcall;

import java.util.TimerTask;
import timber.log.Timber;

final class RingtoneTimeoutTask extends TimerTask {

    final RingtoneHelper helper;

    RingtoneTimeoutTask(RingtoneHelper ringtoneHelper){
        this.helper = ringtoneHelper;
    }

    @Override
    public final void run() {
        Timber.w("Timeout");
        helper.stopSound();
    }
}
