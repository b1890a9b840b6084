package com.meldalio.joyn.ipcall;

import java.util.TimerTask;

final class RingtoneTimeoutTask extends TimerTask {

    final RingtoneHelper helper;

    RingtoneTimeoutTask(RingtoneHelper ringtoneHelper){
        this.helper = ringtoneHelper;
    }

    @Override
    public final void run() {
        f.a.a_2.d("Timeout");
        helper.stopSound();
    }
}
