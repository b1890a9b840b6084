/*
 * Chooses priority and alert settings for notification builders. Every apply method funnels into
 * applyAlerts. That method sets high or default priority, and only when alert is true does it add
 * lights, vibration and sound according to the user's preferences. Call style and media style
 * share slot A of the RateLimiter, while file style uses slot C. The slot's answer decides whether
 * that builder alerts.
 */
package com.meldalio.joyn.notifications;

import android.support.v4.app.NotificationCompat;

import com.meldalio.joyn.preferences.JoynPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LegacyNotificationHelper extends ChatNotificationManager {
    /**
     * One instance serves every builder this helper styles, so rate-limit state carries over
     * between notifications.
     */
    private final RateLimiter alertState = new RateLimiter();

    @Override
    protected final void applyAlertIfEmpty(NotificationCompat.Builder builder) {
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        // Alerts only when getActiveNotificationIds is empty; otherwise the builder gets no
        // lights, vibration or sound from here.
        applyAlerts(builder, getActiveNotificationIds().isEmpty(), false);
    }

    private final void applyAlerts(NotificationCompat.Builder builder, boolean alert, boolean isImportant) {
        // Priority is set on every call, even when alert is false.
        builder.setPriority(isImportant ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        if (alert) {
            // Stays 0 when only vibration is enabled, so setDefaults then turns on no default
            // sound or lights; vibration comes from the explicit pattern instead.
            int flags = 0;
            if (JoynPreferences.isPendingMessagesNotificationEnabled(getContext())) {
                builder.setLights(-256, 200, 2500);
                flags = NotificationCompat.DEFAULT_LIGHTS;
            }
            if (JoynPreferences.isVibrationNotificationEnabled(getContext())) {
                builder.setVibrate(new long[]{0, 100, 200, 300});
            }
            if (JoynPreferences.isSoundNotificationEnabled(getContext())) {
                // The OR keeps the lights flag when both lights and sound are enabled.
                flags |= NotificationCompat.DEFAULT_SOUND;
            }
            builder.setDefaults(flags);
        }
    }

    @Override
    protected final void applyCallStyle(NotificationCompat.Builder builder) {
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        applyAlerts(builder, this.alertState.checkSlotA(), false);
    }

    @Override
    protected final void applyDefaultAlerts(NotificationCompat.Builder builder) {
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        // Alerts unconditionally and bypasses the rate limiter.
        applyAlerts(builder, true, false);
    }

    @Override
    protected final void applyFileStyle(NotificationCompat.Builder builder) {
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        applyAlerts(builder, this.alertState.checkSlotC(), false);
    }

    @Override
    protected final void applyHighPriority(NotificationCompat.Builder builder) {
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        // Never alerts; it only raises priority to high.
        applyAlerts(builder, false, true);
    }

    @Override
    protected final void applyMediaStyle(NotificationCompat.Builder builder) {
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        applyAlerts(builder, this.alertState.checkSlotA(), false);
    }

    @Override
    protected final void applyQuietAlert(boolean isImportant, NotificationCompat.Builder builder) {
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        // XOR with true negates isImportant: passing true gives default priority and false gives
        // high priority; alert is always false here.
        applyAlerts(builder, false, isImportant ^ true);
    }

    @Override
    protected final Function1<NotificationCompat.Builder, Unit> newCallAction(boolean alert) {
        return new ApplySeventhANegated(this, alert);
    }

    @Override
    protected final Function1<NotificationCompat.Builder, Unit> newChannelAction() {
        return new ApplySixthA(this);
    }

    @Override
    protected final Function1<NotificationCompat.Builder, Unit> newContactAction() {
        return new ApplySecondD(this);
    }

    @Override
    protected final Function1<NotificationCompat.Builder, Unit> newFileAction(boolean alert) {
        return new ApplySecondANegated(this, alert);
    }

    @Override
    protected final Function1<NotificationCompat.Builder, Unit> newGroupAction() {
        return new ApplyFirstD(this);
    }

    @Override
    protected final Function1<NotificationCompat.Builder, Unit> newMediaAction(boolean alert) {
        return new ApplyThirdANegated(this, alert);
    }

    @Override
    protected final Function1<NotificationCompat.Builder, Unit> newMessageAction(boolean alert) {
        return new ApplyFourthBNegated(this, alert);
    }

    @Override
    protected final Function1<NotificationCompat.Builder, Unit> newVideoAction() {
        return new ApplyFifthD(this);
    }

    @Override
    protected final Function1<NotificationCompat.Builder, Unit> newVoiceAction() {
        return new ApplyFirstA(this);
    }

    /**
     * These static accessors expose the private alertState and applyAlerts to other classes in
     * this package.
     */
    public static final RateLimiter getAlertState(LegacyNotificationHelper $this) {
        return $this.alertState;
    }

    /**
     * Always passes false for priority, so the builder gets default priority.
     */
    static void applyAlertsWithoutPriority(LegacyNotificationHelper $this, NotificationCompat.Builder builder, boolean alert) {
        $this.applyAlerts(builder, alert, false);
    }

    public static final void applyAlertsFor(LegacyNotificationHelper $this, NotificationCompat.Builder builder, boolean alert, boolean priority) {
        $this.applyAlerts(builder, alert, priority);
    }
}
