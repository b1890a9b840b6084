package device;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Stands in for the phone the app is installed on: gives it the phone's stores (address book, call log, SMS and MMS
 * store), its shared storage, mounted with free space, a back and a front camera, and, as the operator's settings do,
 * an MMS access point. The phone's services (work queue, radio, mobile data, recorder) are the Robolectric shadows of
 * this package, listed in robolectric.properties.
 */
public final class Device {

    private Device() {
    }

    /**
     * @param mmsc the URL of the operator's MMS center
     */
    public static void install(Application app, String mmsc) {
        register(app, new AddressBook(), ContactsContract.AUTHORITY);
        register(app, new CallLogStore(), CallLog.AUTHORITY);
        register(app, new MessageStore(), "sms", "mms", "mms-sms", "telephony");
        // 16 GB of shared storage, half of it free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 2097152, 2097152);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);

        String operator = app.getSystemService(TelephonyManager.class).getSimOperator();
        ContentValues apn = new ContentValues();
        apn.put("name", "MMS");
        apn.put("apn", "mms");
        apn.put("type", "default,mms");
        apn.put("mmsc", mmsc);
        if (operator != null && operator.length() > 3) {
            apn.put("numeric", operator);
            apn.put("mcc", operator.substring(0, 3));
            apn.put("mnc", operator.substring(3));
        }
        apn.put("current", 1);
        Uri row = app.getContentResolver().insert(Telephony.Carriers.CONTENT_URI, apn);
        ContentValues preferred = new ContentValues();
        preferred.put("apn_id", ContentUris.parseId(row));
        app.getContentResolver().insert(Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "preferapn"), preferred);
    }

    private static void register(Application app, ContentProvider provider, String... authorities) {
        ProviderInfo info = new ProviderInfo();
        info.authority = String.join(";", authorities);
        provider.attachInfo(app, info);
        for (String authority : authorities) {
            ShadowContentResolver.registerProviderInternal(authority, provider);
        }
    }
}
