/*
 * Posts the new-content notification at high priority and ignores the argument it is invoked with.
 */
package com.meldalio.joyn.notifications;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NewContentNotificationAction extends Lambda implements Function1 {
    final ChatNotificationManager manager;

    NewContentNotificationAction(ChatNotificationManager chatNotificationManager) {
        super(1);
        this.manager = chatNotificationManager;
    }

    @Override
    public final Object invoke(Object obj) {
        NewContentMessageBuilder newContentMessageBuilder = new NewContentMessageBuilder((Context) this.manager.getContext());
        // In LegacyNotificationHelper, high priority comes with no lights, sound or vibration.
        this.manager.applyHighPriority(newContentMessageBuilder.getBuilder());
        // A fixed id 2 under its own tag means every post carries the same tag and id.
        ChatNotificationManager.accessLaunchNotification(this.manager, "message_plus_new_content", 2, newContentMessageBuilder.build());
        return Unit.INSTANCE;
    }
}
