/*
 * Sets the unread count badge on this app's chat, call or video call launcher icon. Each public
 * updater first finds this package's matching launcher activity and skips without notice if there
 * is none. It then passes the count and the full activity name to applyBadge, which picks a
 * delivery route from the device manufacturer string: a common badge broadcast, a launcher content
 * provider, or launcher-specific broadcasts. Unmatched manufacturers get no badge, and failures
 * are only logged.
 */
package com.meldalio.joyn.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.Locale;
import timber.log.Timber;

public final class BadgeUpdater {

    /**
     * Searches in launchers for an activity that this app can launch and that includes a specific activity name pattern.
     *
     * @param context      The calling context.
     * @param activityName The activity name pattern to look for.
     * @return a full name of the activity or null if not found.
     */
    private static String findLauncherActivity(Context context, String activityName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // This lists launcher activities of every installed package, so the package check below is
        // what limits the result to this app.
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfos) {
            // The package name compares case-insensitively and the activity name only has to
            // contain the pattern; the first match wins. The call pattern ends in
            // "joyn.JoynSplashCallActivity", which the video call activity name does not contain,
            // so the two patterns never collide.
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()) &&
                    resolveInfo.activityInfo.name.contains(activityName)) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    public static void clearChatBadge(@NonNull Context context) {
        updateChatBadge(context, 0);
    }

    public static void updateCallBadge(@NonNull Context context, int count) {
        String activityName = findLauncherActivity(context, "com.meldalio.joyn.JoynSplashCallActivity");
        if (activityName != null) {
            applyBadge(context, count, activityName);
        }
    }

    private static void applyBadge(@NonNull Context context, int count, @NonNull String activityName) {
        String manufacturer = Build.MANUFACTURER;
        // Build fields can be null, so they fall back to empty strings, which match no branch and
        // send nothing.
        if (manufacturer != null) {
            manufacturer = manufacturer.toLowerCase(Locale.getDefault());
        } else {
            manufacturer = "";
        }
        String model = Build.MODEL;
        if (model != null) {
            model = model.toLowerCase();
        } else {
            model = "";
        }

        try {

            // Models whose name contains either string return before any manufacturer route and
            // never get a badge from this class.
            if (model.contains("nexus") || model.contains("pixel")) {
                return;
            }

            // The manufacturer checks are substring tests done in order, and only the first branch
            // that matches runs.
            if (manufacturer.contains("lge")) {
                sendBadgeBroadcast(context, activityName, count);
            } else if (manufacturer.contains("samsung")) {
                // From API 21 this branch uses the common broadcast; older releases write the
                // count straight into the launcher's badge provider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    sendBadgeBroadcast(context, activityName, count);
                } else {
                    Uri uri = Uri.parse("content://com.sec.badge/apps?notify=true");
                    ContentResolver resolver = context.getContentResolver();
                    // This selects the badge rows for this package and activity and updates each
                    // one by its _id; when no row exists, nothing is inserted.
                    Cursor cursor = resolver.query(uri, new String[]{"_id", "class"},
                            "package=? and class=?", new String[]{context.getPackageName(), activityName},
                            null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(0);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("badgecount", count);
                            resolver.update(uri, contentValues, "_id=?", new String[]{
                                    String.valueOf(id)});
                        }
                        cursor.close();
                    }
                }
            } else if (manufacturer.contains("sony")) {
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("badge_count", count);
                    contentValues.put("package_name", context.getPackageName());
                    contentValues.put("activity_name", activityName);
                    // A null result or a RuntimeException from this insert falls back to the
                    // broadcast route.
                    Uri insertedUri = context.getContentResolver().insert(com.d.a.a.a_2.a, contentValues);
                    if (insertedUri == null) {
                        sendSonyBadge(context, activityName, count);
                    }
                } catch (RuntimeException e) {
                    sendSonyBadge(context, activityName, count);
                }

            } else if (manufacturer.contains("htc")) {
                // Two broadcasts carry the same count, one keyed by component name and one by
                // package name.
                Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
                intent.putExtra("com.htc.launcher.extra.COMPONENT", activityName);
                intent.putExtra("com.htc.launcher.extra.COUNT", count);
                context.sendBroadcast(intent);
                Intent intent2 = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
                intent2.putExtra("packagename", context.getPackageName());
                intent2.putExtra("count", count);
                context.sendBroadcast(intent2);
            } else if (manufacturer.contains("huawei")) {
                Bundle bundle = new Bundle();
                bundle.putString("package", context.getPackageName());
                bundle.putString("class", activityName);
                bundle.putInt("badgenumber", count);
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
            }
        } catch (Exception e) {
            Timber.d(e, "Can't update badge on %s", model);
        }
    }

    private static void sendBadgeBroadcast(@NonNull Context context, @NonNull String activityName, int count) {
        // Two manufacturer branches share this broadcast, which names the badge target by package
        // and activity.
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", count);
        badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", activityName);
        context.sendBroadcast(badgeIntent);
    }

    public static void updateChatBadge(@NonNull Context context, int count) {
        String activityName = findLauncherActivity(context, "com.meldalio.joyn.JoynSplashChatActivity");
        if (activityName != null) {
            applyBadge(context, count, activityName);
        }
    }

    private static void sendSonyBadge(@NonNull Context context, @NonNull String activityName, int count) {
        Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", activityName);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE",
                false);
        // The count travels as text, so a count of 3 becomes "3".
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE",
                String.valueOf(count));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
                context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void updateVideoCallBadge(@NonNull Context context, int count) {
        String activityName = findLauncherActivity(context, "com.meldalio.joyn.JoynSplashVideoCallActivity");
        if (activityName != null) {
            applyBadge(context, count, activityName);
        }
    }
}
