package com.meldalio.joyn.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.telecom.TelecomManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.activities.MediaPreviewActivity;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers that start system activities and query package, device and window state.
 */
public final class IntentLauncher {

    /**
     * Manufacturer/device list of the devices excluded from {@link #shouldUseDualSimWorkaround()}.
     */
    private static final Set<String> unsupportedDevices
            = new HashSet<>(Arrays.asList("HTC/htc_a32ul",
                                          "HTC/htc_a32ul_emea",
                                          "HTC/htc_a32eul_la",
                                          "HTC/htc_a32ewlpp",
                                          "HTC/htc_a32eul",
                                          "HTC/htc_a32mg_dug",
                                          "HTC/htc_a32ewhl",
                                          "HTC/htc_a32ewl",
                                          "HTC/htc_a32dcgl"));

    /**
     * Reads a value from the activity's manifest metadata.
     *
     * @param activity
     *            A context
     * @param metadataKey
     *            The key to look up
     * @param <T>
     *            The object type to be returned
     */
    public static <T> T getMetaData(Activity activity, String metadataKey) {
        // Returns null when the activity info or its metadata is missing, or when the lookup
        // throws. The cast is unchecked, so a value of another type is not caught here. It fails
        // where the caller uses it as T.
        T object = null;
        try {
            final PackageItemInfo actInfo =
                    activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                                                                 PackageManager.GET_META_DATA);
            if (actInfo == null || actInfo.metaData == null) {
                return null;
            }
            object = (T) actInfo.metaData.get(metadataKey);
        } catch (Exception ex) {
            Timber.d(ex, "Could not get the activity metadata %1$s.", metadataKey);
        }
        return object;
    }

    /**
     * Launches an activity for picking exactly one image.
     *
     * @param activity
     *            Activity that is used to get result.
     */
    public static void pickImageDefault(Activity activity) {
        // Uses request code 1, the same code as pickImage.
        pickImageOnly(activity, 1, false);
    }


    /**
     * Launches an activity for picking exactly one image or video.
     *
     * @param activity
     *            Activity that is used to get result.
     */
    public static void pickImage(Activity activity) {
        startImagePicker(activity, 1, false);
    }

    /**
     * Launches an activity for picking images or videos, falling back to an image only picker.
     *
     * @param activity
     *            Activity that is used to get result.
     * @param requestCode
     *            Is the result code that is used to catch the desired activity result.
     * @param allowMultiple
     *            if true, more than one file may be selected.
     */
    public static void startImagePicker(Activity activity, int requestCode, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The combined image and video type is tried first. If nothing handles it, the image-only
        // picker is started with the same request code and multiple flag.
        intent.setType("image/*, video/*");
        if (allowMultiple) {
            allowMultipleSelection(intent);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            // Returning here skips the image-only fallback. It is reached only when the picker
            // started.
            return;
        } catch (ActivityNotFoundException e) {
            Timber.d("No full-fledged gallery available; fall back to image only version");
        }
        pickImageOnly(activity, requestCode, allowMultiple);
    }

    /**
     * Enforces multiple file selection for the arranged activity.
     *
     * @param intent
     *            sets the 'extra' parameter.
     */
    private static void allowMultipleSelection(Intent intent) {
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }

    /**
     * Launches an activity for picking an image.
     * @param activity activity that is used to get result.
     * @param requestCode request code identifying the activity result.
     * @param allowMultiple {@code true}, if more than one image may be selected
     */
    private static void pickImageOnly(Activity activity, int requestCode, boolean allowMultiple) {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (allowMultiple) {
            allowMultipleSelection(intent);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ex) {
            // When no gallery exists at all, the failure is only logged. The caller gets no result
            // and no return value.
            Timber.d(ex, "No gallery available");
        }
    }

    /**
     * Starts a file picker to pick an existing file.
     *
     * @param activity activity that is used to get results.
     * @param requestCode request code identifying the activity result.
     * @return {@code true} if the system could look up a file browser for the MIME type selected
     */
    public static boolean pickFile(Activity activity, int requestCode) {
        return pickFileOfType(activity, requestCode, null, false);
    }

    /**
     * Returns false only when no activity handles GET_CONTENT for the type.
     */
    public static boolean pickFileOfType(Activity activity, int requestCode, String mimeType, boolean allowMultiple) {
        // A null or empty MIME type means any type.
        String type = (mimeType == null || mimeType.length() <= 0) ? "*/*" : mimeType;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        if(allowMultiple) {
            allowMultipleSelection(intent);
        }

        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException ex) {
            Timber.w("No file browser available");
        }
        return false;
    }

    /**
     * Opens the given URL with a matching application.
     */
    public static void openUrl(Activity activity, String url) {
        // An ActivityNotFoundException for a URL without a handler is not caught here and reaches
        // the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the phone app.
     *
     * @param context
     *            Context to be used.
     */
    public static void openDialer(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_DIAL));
        } catch (ActivityNotFoundException ex) {
            Timber.w("Unable to launch Dialler app: activity not found");
        }
    }

    /**
     * Opens a default location using the default application.
     *
     * @param context
     *            the Context to proceed with
     * @param latitude
     *            the latitude of the location to open
     * @param longitude
     *            the longitude of the location to open
     * @param label
     *            a label to use when pinpointing the location on a map
     */
    public static void openMap(Context context, double latitude, double longitude, String label) {
        openMapLocation(context, latitude, longitude, label, false);
    }

    /**
     * Opens a location.
     *
     * @param context
     *            the Context to proceed with
     * @param latitude
     *            the latitude of the location to open
     * @param longitude
     *            the longitude of the location to open
     * @param label
     *            a label to use when pinpointing the location on a map
     * @param newTask
     *            signal if the activity action should occur on a separate task
     */
    public static void openMapLocation(Context context,
                                       double latitude,
                                       double longitude,
                                       String label,
                                       boolean newTask) {
        StringBuilder bldr = new StringBuilder();

        // The placeholder geo URI serves only to test whether any app handles geo: at all.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
        boolean canHandle = isIntentHandled(context, intent);
        if (canHandle) {
            bldr.append("geo:");
            bldr.append(latitude);
            bldr.append(',');
            bldr.append(longitude);
        } else {
            // fall back to Google Maps browser version
            bldr.append("http://maps.google.com/maps");
        }

        bldr.append("?q=");
        bldr.append(latitude);
        bldr.append(',');
        bldr.append(longitude);
        if(!StringUtils2.isBlank(label)) {
            bldr.append(" (");
            bldr.append(label);
            bldr.append(')');
        }

        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bldr.toString()));
        if(newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * this method checks if a default activity can handle the given intent
     *
     * @param context
     *            matching {@link Context} to be used
     * @param intent
     *            to be checked
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        // Unlike isIntentHandled, only activities matching the default category count.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * this method checks if any activity can handle the given intent
     *
     * @param context
     *            matching {@link Context} to be used
     * @param intent
     *            to be checked
     */
    private static boolean isIntentHandled(Context context, Intent intent) {
        // With flags 0, any matching activity counts, even one without the default category.
        return !context.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Opens the device's contact book and displays the according contact.
     *
     * @param context
     *            the Context of the application
     * @param contactId
     *            the system's Contact Id
     */
    public static void openContact(Context context, long contactId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // contactId becomes the last path segment of the contacts URI.
        intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                            String.valueOf(contactId)));
        context.startActivity(intent);
    }

    /**
     * Opens a {@code File} according to it's attached MIME type.
     *
     * @param context
     *            {@link Context} of the active application
     * @param file
     *            {@link File} to be opened
     */
    public static void openFileViewer(Context context, File file) {
        // The context may not be an Activity, and dynamicProperties is null, so this path always
        // uses startActivity.
        startFileViewer(context, file, false, null);
    }

    /**
     * Opens a {@code File} according to it's attached MIME type, passing additional properties.
     *
     * @param activity
     *            {@link Activity} that is used to get result.
     * @param file
     *            {@link File} to be opened
     * @param dynamicProperties
     *            additional properties for the preview.
     */
    public static void openFileViewer(Activity activity, File file, Bundle dynamicProperties) {
        startFileViewer(activity, file, false, dynamicProperties);
    }

    /**
     * Opens a {@code File} according to it's attached MIME type.
     *
     * @param context
     *            {@link Context} of the active application
     * @param file
     *            {@link File} to be opened
     * @param newTask
     *            if the file should be opened in a new task, or not.
     * @param dynamicProperties
     *            optional properties passed to the media preview.
     */
    private static void startFileViewer(final Context context,
                               final File file,
                               final boolean newTask,
                               @Nullable final Bundle dynamicProperties) {

        // messageId is set on both failure paths, so the toast at the end shows only when no
        // viewer was started.
        final int messageId;
        if (file != null && file.exists()) {
            final Intent intent;
            if (MediaPreviewActivity.canPreview(file)) {
                // Files MediaPreviewActivity can show stay in the app. All others go to an
                // external viewer.
                intent = MediaPreviewActivity.createIntent(context, file, dynamicProperties);
            } else {
                final String mimeType = MimeType.fromUrl(file.getName()).toString();
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                // External viewers receive a content URI with read and write grants rather than a
                // file path. FileProvider throws IllegalArgumentException if the file lies outside
                // the paths configured for this authority.
                Uri fileUri = FileProvider.getUriForFile(context, "com.meldalio.joyn.fileprovider", file);
                intent.setDataAndType(fileUri, mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                // With dynamic properties the viewer is started for a result
                if (dynamicProperties != null && context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 15);
                }
                else {
                    context.startActivity(intent);
                }
                // Returning here skips the error toast.
                return;
            } catch (ActivityNotFoundException ex) {
                Timber.w("No handler for this type of file: %1$s", file.getName());
                messageId = R.string.viewer_not_available;
            }
        } else {
            Timber.w("File not found!");
            messageId = R.string.viewer_file_not_found;
        }

        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * @param geoUri
     *            location URL of a place to be opened. Example: "geo:0,0?q=47.5,23.54"
     */
    public static void openGeoUri(Context context, String geoUri) {
        if (!StringUtils2.isBlank(geoUri) && geoUri.startsWith("geo:")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
        }
    }

    /**
     * @param context
     *            context to this method to proceed
     * @param documentPath
     *            path to the {@code File} to be opened
     */
    public static void openFilePath(Context context, String documentPath,
            boolean newTask) {
        // Building a File does not touch the disk. Only a null path throws here, which leaves
        // openableFile null, and startFileViewer then reports it as not found.
        File openableFile = null;
        try {
            openableFile = new File(documentPath);
        } catch (Exception ex) {
            Timber.d(ex, "Couldn't launch file viewer for %s", documentPath);
        }
        startFileViewer(context, openableFile, newTask, null);
    }

    /**
     * This method is allowed to be invoked on every post Lollipop device.
     *
     * @param window
     *            to set the color on.
     * @param color
     *            Value of colour to be set.
     */
    @SuppressWarnings("WeakerAccess")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(@NonNull final Window window, final int color) {
        // Returns silently before API 21, so callers need no version check of their own.
        if (isBeforeLollipop()) {
            return;
        }

        // The system bar background flag must be set and the translucent flag cleared for the
        // colour to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    public static boolean isBeforeLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * This method is allowed to be invoked on every post Lollipop device.
     *
     * @param window
     *            to set the color on.
     * @param color
     *            Value of colour to be set.
     */
    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setNavigationBarColor(@NonNull final Window window, final int color) {

        if (isBeforeLollipop()) {
            return;
        }

        // Same flag order as setStatusBarColor, applied here to the navigation bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setNavigationBarColor(color);
    }

    public static boolean isBeforeMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isBeforeOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * Gets version name of the currently installed runtime.
     * On failure this method will return {@code null}.
     *
     * @param context
     *          {@link Context} of the running application
     * @return
     *          the version name of the installed runtime
     */
    public static String getVersionName(@NonNull Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.d(e, "Unable to get application's version name.");
            return null;
        }
    }

    /**
     * Gets version code of the currently installed runtime.
     * On failure this method will return {@code 0}.
     *
     * @param context
     *          {@link Context} of the running application
     * @return
     *          the version code of the currently installed runtime
     */
    public static int getVersionCode(@NonNull Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.d(e, "Unable to get application's version code.");
            return 0;
        }
    }

    /**
     * @return {@code true} on Android 6.0 and later, unless the device is excluded or SIM agnostic mode is on
     */
    public static boolean shouldUseDualSimWorkaround() {

        // The key has the form "MANUFACTURER/DEVICE" and must match an entry in unsupportedDevices
        // exactly, including case.
        String device = Build.MANUFACTURER + "/" + Build.DEVICE;

        // All three conditions must hold. Below Android 6.0 the result is always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !unsupportedDevices.contains(device)
                && !RcsSettings.getInstance().isSimAgnosticMode();
    }

    public static boolean canPickImage(Context context) {
        // Any activity that handles the pick counts, even one without the default category.
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return isIntentHandled(context, intent);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isDefaultDialer(Context context) {
        // Reports false whenever the dual SIM workaround is off, even if this app is the system
        // default dialer.
        if (!shouldUseDualSimWorkaround()) {
            return false;
        }

        String currentPackageName = context.getPackageName();
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        String defaultDialerPackageName = null;
        if (telecomManager != null) {
            defaultDialerPackageName = telecomManager.getDefaultDialerPackage();
        }
        // When TelecomManager is missing, the default package stays null and the result is false.
        return currentPackageName.equals(defaultDialerPackageName);
    }

    @TargetApi(23)
    public static void cancelMissedCallsNotification(Context context) {
        // Only the default dialer cancels the missed calls notification. Otherwise nothing
        // happens.
        if (!isDefaultDialer(context)) {
            return;
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

        if (telecomManager != null) {
            telecomManager.cancelMissedCallsNotification();
        }
    }

    /**
     * @return {@code true} if this application is the default SMS app
     */
    public static boolean isDefaultSmsApp(Context context) {
        String currentPackageName = context.getPackageName();
        String defaultPackage = Telephony.Sms.getDefaultSmsPackage(context);
        // A null default SMS package makes equals return false.
        return currentPackageName.equals(defaultPackage);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isXmsEnabled(Context context){
        return DeviceUtils.isXmsSupported() && IntentLauncher.isDefaultSmsApp(context);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up a framework dimension by name. The result is 0 when the resource is absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        // The height is non-zero only when the framework reports a shown navigation bar and the
        // height dimension exists.
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0 && context.getResources().getBoolean(resourceId)) {
            resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Switches on/off a component.
     *
     * @param context
     *            the context
     * @param componentName
     *            componentName to switch on or off
     * @param enabled
     *            status, if the the component should be on or off (true means component is on)
     */
    @SuppressWarnings("WeakerAccess")
    public static void setComponentEnabled(Context context, String componentName, boolean enabled) {
        final ComponentName category = new ComponentName(context, componentName);
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        final int curState = pm.getComponentEnabledSetting(category);

        final int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        // Skips the write when the state already matches. A component in its default state reads
        // as COMPONENT_ENABLED_STATE_DEFAULT, so it is always written.
        if (curState == state) {
            return;
        }
        try {
            // DONT_KILL_APP keeps the app process alive through the change. Failures are only
            // logged.
            pm.setComponentEnabledSetting(category, state, PackageManager.DONT_KILL_APP);
        } catch (Exception ex) {
            Timber.d(ex, "Unable to set enable state (%s) to '%s'", state, category);
        }
    }

    /**
     * Checks whether a component is in the given enabled state.
     *
     * @param context
     *            the context
     * @param componentName
     *            componentName to check
     * @param enabled
     *            the expected status (true means component is on)
     */
    public static boolean isComponentEnabled(Context context, String componentName, boolean enabled) {
        // A component still in its default state matches neither true nor false.
        final ComponentName category = new ComponentName(context, componentName);
        return context.getApplicationContext().getPackageManager().getComponentEnabledSetting(category)
                == (enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * Opens this App's preferences.
     *
     * @param context
     *            a suitable context this call is performed with.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a non-Activity context start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
