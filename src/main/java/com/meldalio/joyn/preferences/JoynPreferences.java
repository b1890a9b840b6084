/*
 * Reads and writes app settings through static helpers over two stores. The default shared
 * preferences hold the notification, dialer, quick-reply and file-resize switches. A private file
 * named Joyn-Prefs holds tutorials, first-run flags, display options, counters and dismissals.
 * Every write opens a fresh editor, stores one key and commits synchronously, so a method that
 * sets two keys makes two separate writes. Readers supply their default on each call, so nothing
 * is stored until a setter runs.
 */
package com.meldalio.joyn.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.meldalio.joyn.OperatorConfig;
import com.meldalio.joyn.R;
import com.meldalio.joyn.WidgetStrings;
import com.meldalio.joyn.contacts.ContactSettings;

/**
 * Class for managing JOYN preferences
 */
public final class JoynPreferences {

    /**
     * These default-store switches all read as true until the user turns them off.
     */
    public static boolean isVibrationNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("joyn_preferences_vibration_notification", true);
    }

    public static boolean isSoundNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("joyn_preferences_sound_notification", true);
    }

    public static boolean isPendingMessagesNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("joyn_preferences_pending_messages_notification", true);
    }

    public static boolean isInterceptNativeCallDialerEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("joyn_preferences_intercept_native_call_dialer", true);
    }

    public static boolean isInCallNotificationSoundEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("joyn_preferences_in_call_notification_sound", true);
    }

    public static boolean isQuickReplyEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("joyn_preferences_quick_reply", true);
    }

    public static boolean isJoynSmsNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("joyn_preferences_extended_sms_joyn_sms_notification", true);
    }

    /**
     * The three resize choices are stored as independent booleans. With nothing stored, only
     * reduce reads as true.
     */
    public static boolean isResizeOriginal(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("joyn_file_share_preferences_resize_original", false);
    }

    public static boolean isResizeReduce(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("joyn_file_share_preferences_resize_reduce", true);
    }

    public static boolean isResizeAsk(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("joyn_file_share_preferences_resize_ask", false);
    }

    /**
     * Opens the Joyn-Prefs file rather than the default store, so writes made through it are not
     * seen by the readers above.
     */
    private static SharedPreferences.Editor getPrefsEditor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Joyn-Prefs", Context.MODE_PRIVATE);
        return prefs.edit();
    }

    // The general app tutorial counts as shown once its stored version reaches 2
    private static boolean shouldShowAppTutorial(Context c) {
        // Example: a fresh install stores nothing, so 0 < 2 holds and every per-feature tutorial
        // reports that it should show.
        return getIntPref(c, "pref_last_app_tutorial_display_version", 0) < 2;
    }

    /**
     * Writes the general version first, then the messaging one. After both,
     * shouldShowMessagingTutorial returns false, while the calls and video tutorials still show
     * until their own keys reach 1.
     */
    public static void markMessagingTutorialShown(Context context) {
        putIntPref(context, "pref_last_app_tutorial_display_version", 2);
        putIntPref(context, "pref_last_app_messaging_tutorial_display_version", 1);
    }

    /**
     * Returns true while the general tutorial is pending, and otherwise while the messaging
     * version is still 0 or below.
     */
    public static boolean shouldShowMessagingTutorial(Context c) {
        if (shouldShowAppTutorial(c))
            return true;

        return getIntPref(c, "pref_last_app_messaging_tutorial_display_version", 0) <= 0;

    }

    public static void markCallsTutorialShown(Context context) {
        putIntPref(context, "pref_last_app_tutorial_display_version", 2);
        putIntPref(context, "pref_last_app_calls_tutorial_display_version", 1);
    }

    /**
     * Follows the same rule as messaging. For example, app version 2 with calls version 0 still
     * returns true.
     */
    public static boolean shouldShowCallsTutorial(Context c) {
        if (shouldShowAppTutorial(c))
            return true;

        return getIntPref(c, "pref_last_app_calls_tutorial_display_version", 0) <= 0;

    }

    public static void markVideoTutorialShown(Context context) {
        putIntPref(context, "pref_last_app_tutorial_display_version", 2);
        putIntPref(context, "pref_last_app_video_tutorial_display_version", 1);
    }

    public static boolean shouldShowVideoTutorial(Context c) {
        if (shouldShowAppTutorial(c))
            return true;

        return getIntPref(c, "pref_last_app_video_tutorial_display_version", 0) <= 0;

    }


    /**
     * Stored as a string. The default is a WidgetStrings label, read on each call.
     */
    public static String getEmoticonSize(Context c) {
        return getStringPref(c, "pref_emoticon_size", WidgetStrings.firstWidgetLabel);

    }

    public static String getTextSize(Context c) {
        return getStringPref(c, "pref_text_size", WidgetStrings.secondWidgetLabel);

    }

    /**
     * Reads true until clearFirstUsageOnly stores false. This class has no setter that turns it
     * back to true.
     */
    public static boolean isFirstUsageOnly(Context context) {
        return getBooleanPref(context, "first_usage_only", true);
    }

    public static void clearFirstUsageOnly(Context context) {
        putBooleanPref(context, "first_usage_only", false);
    }

    /**
     * Each clear method writes false under its key in Joyn-Prefs. Reading a flag back goes through
     * getBooleanPref with the same key string.
     */
    public static void clearClientFirstTimeActivation(Context context) {
        putBooleanPref(context, "client_first_time_activation", false);
    }

    public static void clearFirstTimeSmsIntegration(Context context) {
        putBooleanPref(context, "first_time_sms_integration", false);
    }

    public static void clearFirstTimeRunning(Context context) {
        putBooleanPref(context, "first_time_running_app", false);
    }

    public static void setFirstTimeCapCheck(Context c, boolean firstTime) {
        putBooleanPref(c, "first_time_cap_check", firstTime);
    }

    public static void setDrawOverPermissionNeverAskAgain(Context context, boolean neverAskAgain) {
        putBooleanPref(context, "pref_draw_over_permission_never_ask_again", neverAskAgain);
    }

    public static void setSmsNeverAskAgain(Context context, boolean neverAskAgain) {
        putBooleanPref(context, "pref_sms_never_ask_again", neverAskAgain);
    }

    public static void setDontShowAgainProtectedApps(Context context, boolean dontShowAgainProtectedApps) {
        putBooleanPref(context, "pref_dont_show_again_protected_apps", dontShowAgainProtectedApps);
    }

    private static String getStringPref(Context c, String key, String defValue) {
        SharedPreferences prefs = c.getSharedPreferences("Joyn-Prefs", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    /**
     * Public so other code can read any Joyn-Prefs key directly. The key strings must match those
     * used by the setters exactly.
     */
    public static int getIntPref(Context c, String key, int defValue) {
        SharedPreferences prefs = c.getSharedPreferences("Joyn-Prefs", Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    public static boolean getBooleanPref(Context c, String key, boolean defValue) {
        SharedPreferences prefs = c.getSharedPreferences("Joyn-Prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    private static void putStringPref(Context c, String key, String value) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean success result is
        // ignored.
        editor.commit();
    }

    public static void putIntPref(Context c, String key, int value) {
        SharedPreferences.Editor editor = getPrefsEditor(c);
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBooleanPref(Context c, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefsEditor(c);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setTextSize(Context c, String textSize) {
        putStringPref(c, "pref_text_size", textSize);
    }

    public static void setUiTheme(Context c, int uiTheme) {
        putIntPref(c, "pref_ui_theme", uiTheme);
    }

    public static void setChatBackground(Context c, int background) {
        putIntPref(c, "pref_chat_background", background);
    }

    public static void setUserChatBackground(Context c, String background) {
        putStringPref(c, "pref_user_chat_background", background);
    }

    public static void setEmoticonSize(Context c, String text) {
        putStringPref(c, "pref_emoticon_size", text);

    }


    /**
     * Stores the enum constant's name, so renaming a SortOrder constant changes what stored values
     * map to. A null order throws.
     */
    public static void setContactsOrder(Context c, ContactSettings.SortOrder order) {
        putStringPref(c, "pref_contacts_order", order.name());
    }

    public static ContactSettings.SortOrder getContactsOrder(Context c) {
        // The default is also fed through parse, so stored and default values take the same path.
        String value = getStringPref(c, "pref_contacts_order", ContactSettings.DEFAULT_SORT_ORDER.name());
        return ContactSettings.SortOrder.parse(value);
    }

    public static boolean isContactsOrderLastName(Context c) {
        return getContactsOrder(c) == ContactSettings.SortOrder.LastName;
    }


    /**
     * This counter lives in Joyn-Prefs, unlike the switch read by isQuickReplyEnabled, which lives
     * in the default store.
     */
    public static int getQuickReplyTooltipCount(Context context) {
        return JoynPreferences.getIntPref(context, "joyn_preferences_quick_replytooltip_count", 0);
    }

    public static void setQuickReplyTooltipCount(Context context, int quickReplyTooltipCount) {
        JoynPreferences.putIntPref(context, "joyn_preferences_quick_replytooltip_count", quickReplyTooltipCount);
    }

    public static void setDozeModeCount(Context context, int dozeModeCount) {
        JoynPreferences.putIntPref(context, "joyn_preferences_doze_mode_count", dozeModeCount);
    }

    public static void setSmsIntegrationInfoDismissed(Context context, boolean dismiss) {
        putBooleanPref(context, "sms_integration_info_dismissed", dismiss);
    }

    public static void setAirplaneModeInfoDismissed(Context context, boolean dismiss) {
        putBooleanPref(context, "airplane_mode_info_dismissed", dismiss);
    }

    public static void setRatingDialogDismissed(Context context, boolean dismissed) {
        putBooleanPref(context, "pref_rating_dialog_dismissed", dismissed);
    }

    public static void setEndOfLifeDialogDismissed(Context context, boolean dismissed) {
        putBooleanPref(context, "pref_end_of_life_dialog_dismissed", dismissed);
    }

    /**
     * Reads then writes with no upper bound, unlike the sent-messages counter below.
     */
    public static void incrementRatingDialogDisplayCounter(Context context) {
        int count = getIntPref(context, "pref_rating_dialog_display_counter", 0);
        putIntPref(context, "pref_rating_dialog_display_counter", count + 1);
    }

    // Counts sent messages up to 10; reaching 10 re-enables the rating dialog
    public static void incrementRatingSentMsgsCounter(Context context) {
        int count = getIntPref(context, "pref_rating_sent_msgs_counter", 0);

        // Trace: 9 becomes 10 and clears the dismissed flag, and 3 becomes 4. At 10 or above
        // nothing is written, so the flag is cleared only on that one step.
        if (count == 9) {
            putIntPref(context, "pref_rating_sent_msgs_counter", count + 1);
            putBooleanPref(context, "pref_rating_dialog_dismissed", false);
        } else if (count < 10) {
            putIntPref(context, "pref_rating_sent_msgs_counter", count + 1);
        }
    }

    @Nullable
    public static String getUserChatBackground(Context context) {
        // Returns null when no custom background has been stored.
        return JoynPreferences.getStringPref(context, "pref_user_chat_background", null);
    }

    public static int getChatBackground(Context context) {
        // The operator default is fetched on every call, even when a stored value exists.
        return JoynPreferences.getIntPref(context, "pref_chat_background", OperatorConfig.getInstance().getDefaultChatBackground());
    }

    public static int getUiTheme(Context context) {
        // Falls back to 4 when no theme has been stored.
        return JoynPreferences.getIntPref(context, "pref_ui_theme", 4);
    }

    public static int getKeyboardHeightPortrait(Context context) {
        // The fallback is the portrait keyboard overlay height from resources, in pixels,
        // evaluated on every call.
        return JoynPreferences.getIntPref(context, "pref_keyboard_height_portrait", context.getResources().getDimensionPixelSize(R.dimen.keyboard_overlay_menu_height_portrait));
    }

}
