package com.meldalio.joyn.notifications;

import android.support.v4.app.NotificationCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Builder callback applying the owner's slot A alerts without priority; alert state is read at
 * each invocation, not at creation.
 */
final class ApplySixthA extends Lambda implements Function1 {
   ApplySixthA(LegacyNotificationHelper owner) {
      super(1);
      this.$owner = owner;
   }

   @Override
   public Object invoke(Object builder) {
      this.invoke((NotificationCompat.Builder)builder);
      return Unit.INSTANCE;
   }

   public final void invoke(NotificationCompat.Builder builder) {
      Intrinsics.checkParameterIsNotNull(builder, "it");
      LegacyNotificationHelper.applyAlertsWithoutPriority(this.$owner, builder, LegacyNotificationHelper.getAlertState(this.$owner).checkSlotA());
   }

   final LegacyNotificationHelper $owner;
}
