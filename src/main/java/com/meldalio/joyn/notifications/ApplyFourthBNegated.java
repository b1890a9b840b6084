package com.meldalio.joyn.notifications;

import android.support.v4.app.NotificationCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Builder callback applying the owner's slot B alerts through applyAlertsFor with the captured
 * flag inverted, so enabled true passes false.
 */
final class ApplyFourthBNegated extends Lambda implements Function1 {
   ApplyFourthBNegated(LegacyNotificationHelper owner, boolean enabled) {
      super(1);
      this.$owner = owner;
      this.$enabled = enabled;
   }

   @Override
   public Object invoke(Object builder) {
      this.invoke((NotificationCompat.Builder)builder);
      return Unit.INSTANCE;
   }

   public final void invoke(NotificationCompat.Builder builder) {
      Intrinsics.checkParameterIsNotNull(builder, "it");
      // The flag is fixed at construction; alert state is read at each invocation.
      LegacyNotificationHelper.applyAlertsFor(this.$owner, builder, LegacyNotificationHelper.getAlertState(this.$owner).checkSlotB(), this.$enabled ^ true);
   }

   final boolean $enabled;
   final LegacyNotificationHelper $owner;
}
