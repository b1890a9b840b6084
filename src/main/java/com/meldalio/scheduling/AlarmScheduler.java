package com.meldalio.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

/**
 * Simple abstraction over {@link AlarmManager}
 */
public final class AlarmScheduler {

    private static AlarmManager getAlarmManager(Context c) {
        return (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Register a PendingIntent to be sent at a particular time. If there is already an alarm scheduled for the same PendingIntent,
     * it will be cancelled.
     * This method can be used if the time has already passed. Will cause the intent to be delivered immediately.
     * @param c the context
     * @param triggerAtMillis time (in UTC!) at which the intent should be dispatched
     * @param intent intent to be sent
     */
    public static void setAlarm(@NonNull Context c, long triggerAtMillis, PendingIntent intent) {
        // From API 23 the alarm is exact and may fire during Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Allow the alarm to fire while the device is idle (Doze)
            getAlarmManager(c).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
        }
        else {
            // Below API 23, set() is used, which can be delivered late on API 19 and above.
            // RTC_WAKEUP measures wall-clock time and wakes the device.
            getAlarmManager(c).set(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
        }
    }

    /**
     * Remove any alarms scheduled for the given PendingIntent.
     * The target intent is defined by the Intent or package name that is entered to this PendingIntent.
     * @param c the context
     * @param intent intent to be removed from AlarmManager
     * @see android.app.AlarmManager#cancel(PendingIntent)
     */
    public static void cancelAlarm(@NonNull Context c, PendingIntent intent) {
        getAlarmManager(c).cancel(intent);
    }

}
