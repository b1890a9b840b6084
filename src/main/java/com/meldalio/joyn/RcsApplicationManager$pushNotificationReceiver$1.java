/*
 * Broadcast receiver bound to a FeatureManager that splits push notifications by their "actionId"
 * extra. A web-access reconnect id refreshes the features, and any other id is passed as new
 * content to the notifications manager of the application's component. areEqual is null-safe, so
 * an intent without "actionId" takes the content branch.
 */
package com.meldalio.joyn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalio.rcslib.push.PushActions;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class RcsApplicationManager$pushNotificationReceiver$1 extends BroadcastReceiver {
   RcsApplicationManager$pushNotificationReceiver$1(FeatureManager featureManager) {
      super();
      this.featureManager = featureManager;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      if(Intrinsics.areEqual(PushActions.WEB_ACCESS_RECONNECT, intent.getStringExtra("actionId"))) {
         Timber.d("Received new web-access reconnect push notification");
         // Going by the parameter order in RcsApplication.reconnect, only forceXdmRequest is true
         // here.
         this.featureManager.refreshFeatures(false, false, true, false);
      } else {
         Timber.d("Received new content push notification");
         ActivityComponentInjector rcsComponent = this.featureManager.getRcsApplication().getLocalRcsComponent();
         rcsComponent.getNotificationsManager().handleNewContent();
      }

   }

   final FeatureManager featureManager;
}
