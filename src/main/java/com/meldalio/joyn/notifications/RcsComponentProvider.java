/*
 * Supplies the messaging API on demand by reading the manager's context each time it is invoked.
 * No result is cached, so a replaced component is picked up on the next call.
 */
package com.meldalio.joyn.notifications;

import com.meldalio.joyn.ActivityComponentInjector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Looks up the messaging API anew on every invocation, through the manager's context.
 */
final class RcsComponentProvider extends Lambda implements Function0 {
   RcsComponentProvider(ChatNotificationManager manager) {
      super(0);
      this.$manager = manager;
   }

   @Override
   public final Object invoke() {
      // The manager must already have a context with a local RCS component; a null component fails
      // the non-null check before getMessagingApi is reached.
      ActivityComponentInjector component = this.$manager.getContext().getLocalRcsComponent();
      Intrinsics.checkExpressionValueIsNotNull(component, "context.rcsComponent");
      return component.getMessagingApi();
   }

   final ChatNotificationManager $manager;
}
