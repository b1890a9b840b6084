package com.brasavik.rcs.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.settings.OemCustomization;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Periodic refresher: runs periodicProcessing once the timer expires, on an alarm so it fires
 * even while the device sleeps. The timer is one-shot; periodicProcessing re-arms it when needed.
 */
public abstract class PeriodicRefresher {

    /**
     * Is the timer armed
     */
    private boolean timerStarted = false;

    /**
     * Receives the alarm of this refresher
     */
    private BroadcastReceiver alarmReceiver = null;

    /**
     * Pending alarm
     */
    private PendingIntent alarmIntent = null;

    private final Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Processing done when the timer expires
     */
    public abstract void periodicProcessing();

    /**
     * Returns the intent action of the alarm. The class name is used, so only one refresher of a
     * class may run at a time; see MultiPeriodicRefresher for more.
     *
     * @return Action
     */
    protected String getAction() {
        return OemCustomization.customizeString(getClass().getName());
    }

    protected Logger getLogger() {
        return logger;
    }

    /**
     * Starts the timer
     *
     * @param expirePeriod Expiration period in seconds
     */
    public void startTimer(int expirePeriod) {
        startTimer(expirePeriod, 1.0);
    }

    /**
     * Starts the timer to expire after a part of the period
     *
     * @param expirePeriod Expiration period in seconds
     * @param delta Part of the period after which the timer expires, e.g. 0.5 for half
     */
    public synchronized void startTimer(int expirePeriod, double delta) {
        arm(expirePeriod, delta);
    }

    /**
     * Arms the timer again, without the work a subclass does in startTimer
     *
     * @param expirePeriod Expiration period in seconds
     * @param delta Part of the period after which the timer expires
     */
    public synchronized void restartTimer(int expirePeriod, double delta) {
        arm(expirePeriod, delta);
    }

    /**
     * Is the timer armed
     */
    public synchronized boolean isTimerStarted() {
        return timerStarted;
    }

    /**
     * Stops the timer; nothing is done when it isn't armed
     */
    public synchronized void stopTimer() {
        if (!timerStarted) {
            return;
        }
        timerStarted = false;
        Context ctx = AndroidFactory.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
            alarmIntent = null;
        }
        if (alarmReceiver != null) {
            ctx.unregisterReceiver(alarmReceiver);
            alarmReceiver = null;
        }
    }

    private void arm(int expirePeriod, double delta) {
        // Re-arming replaces the pending alarm
        stopTimer();
        long delay = (long) (expirePeriod * delta * 1000);
        if (delay <= 0) {
            if (logger.isActivated()) {
                logger.debug("Timer not started: period " + expirePeriod + "s x " + delta);
            }
            return;
        }
        Context ctx = AndroidFactory.getApplicationContext();
        String action = getAction();
        alarmReceiver = new AlarmReceiver();
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(alarmReceiver, filter);
        }
        Intent intent = new Intent(action).setPackage(ctx.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        alarmIntent = PendingIntent.getBroadcast(ctx, 0, intent, flags);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        long triggerAt = SystemClock.elapsedRealtime() + delay;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, alarmIntent);
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, alarmIntent);
        }
        timerStarted = true;
        if (logger.isActivated()) {
            logger.debug("Timer " + action + " started for " + delay + "ms");
        }
    }

    /**
     * Runs the processing of an expired timer on its own thread, so the receiver returns at once
     */
    private class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (PeriodicRefresher.this) {
                // A timer stopped or re-armed since is not this alarm's any more
                if (!timerStarted || alarmReceiver != this) {
                    return;
                }
                stopTimer();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    periodicProcessing();
                }
            }).start();
        }
    }
}
