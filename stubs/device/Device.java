package device;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.ProviderInfo;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stands in for the phone the app is installed on: gives it the phone's stores (address book, call log, SMS and MMS
 * store). The phone's services (work queue, radio) are the Robolectric shadows of this package, listed in
 * robolectric.properties.
 */
public final class Device {

    private Device() {
    }

    /**
     * Gives the phone its stores
     */
    public static void install(Application app) {
        register(app, new AddressBook(), ContactsContract.AUTHORITY);
        register(app, new CallLogStore(), CallLog.AUTHORITY);
        register(app, new MessageStore(), "sms", "mms", "mms-sms", "telephony");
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
