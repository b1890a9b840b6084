/*
 * Builder callback that accepts a NotificationCompat.Builder and leaves it unchanged. It stores
 * nothing, so the one INSTANCE serves every caller.
 */
package com.meldalio.joyn.notifications;

import android.support.v4.app.NotificationCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpBuilderActionM extends Lambda implements Function1 {
   public static final NoOpBuilderActionM INSTANCE = new NoOpBuilderActionM();

   NoOpBuilderActionM() {
      super(1);
   }

   @Override
   public Object invoke(Object builder) {
      // The untyped Function1 entry casts its argument to a builder before delegating, and always
      // returns Unit.
      this.invoke((NotificationCompat.Builder)builder);
      return Unit.INSTANCE;
   }

   public final void invoke(NotificationCompat.Builder builder) {
      Intrinsics.checkParameterIsNotNull(builder, "it");
   }
}
