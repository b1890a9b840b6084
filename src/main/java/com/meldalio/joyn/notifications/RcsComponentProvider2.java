/*
 * Supplies the group chat API on demand from the application's local RCS component.
 */
package com.meldalio.joyn.notifications;

import com.meldalio.joyn.ActivityComponentInjector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RcsComponentProvider2 extends Lambda implements Function0 {
    final ChatNotificationManager manager;

    RcsComponentProvider2(ChatNotificationManager chatNotificationManager) {
        // Arity 0: invoke takes no arguments.
        super(0);
        this.manager = chatNotificationManager;
    }

    @Override
    public final Object invoke() {
        ActivityComponentInjector rcsComponent = this.manager.getContext().getLocalRcsComponent();
        // A null component makes this throw IllegalStateException before the API is read.
        Intrinsics.checkExpressionValueIsNotNull(rcsComponent, "context.rcsComponent");
        return rcsComponent.getGroupChatApi();
    }
}
