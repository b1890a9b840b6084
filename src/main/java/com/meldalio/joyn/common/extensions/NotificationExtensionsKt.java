/*
 * Extends NotificationCompat.Builder with calls that take resource ids, resolve them through the
 * builder's own context and then delegate to the builder, returning it so calls can keep chaining.
 */
package com.meldalio.joyn.common.extensions;

import android.app.PendingIntent;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationExtensionsKt {

    public static final NotificationCompat.Builder setColor(NotificationCompat.Builder $receiver, @ColorRes int colorRes) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        // The color resource becomes an ARGB value through ContextCompat, which also handles
        // themed colors on newer platform versions.
        $receiver.setColor(ContextCompat.getColor($receiver.mContext, colorRes));
        return $receiver;
    }

    public static final NotificationCompat.Builder addActionWithLabel(
            NotificationCompat.Builder $receiver,
            @DrawableRes int icon,
            @StringRes int resId,
            PendingIntent intent) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        // The label resource is resolved to a string before the action is added.
        NotificationCompat.Builder builder = $receiver.addAction(icon, $receiver.mContext.getString(resId), intent);
        // Throws if addAction returned null, so callers always get a builder back.
        Intrinsics.checkExpressionValueIsNotNull(builder, "addAction(icon, mContext.getString(resId), intent)");
        return builder;
    }
}
