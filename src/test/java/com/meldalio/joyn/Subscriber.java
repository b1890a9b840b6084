package com.meldalio.joyn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.preferences.ui.activities.PreferencesActivity;
import com.meldalio.rcslib.core.CoreDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephony;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The phone's subscription, as the start runs it: the SIM (subscriber id, SIM country, line 1 number) and the settings
 * that the operator provides for its network. System properties name them: {@code imsnetwork}, the address of the
 * network's provisioning server (with none, the phone has neither), {@code phone.number} and {@code phone.sipPort}.
 */
public final class Subscriber {

    private Subscriber() {
    }

    public static String number() {
        return System.getProperty("phone.number", "+4915100000001");
    }

    /**
     * The operator's SIM, on a phone on its network, before the app's stores are made (the settings take the line 1
     * number as the MSISDN)
     */
    static void insertSim(Application app) {
        if (System.getProperty("imsnetwork") == null) {
            return;
        }
        String number = number();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("26201" + number.substring(number.length() - 10));
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(number);
    }

    /** The operator's settings for its network: where to ask for the configuration, and the phone's SIP port */
    static void configure(Application app) {
        String network = System.getProperty("imsnetwork");
        if (network == null) {
            return;
        }
        RcsSettings.createInstance(app);
        RcsSettings settings = RcsSettings.getInstance();
        settings.writeParameter("Autoconfig", "1");
        settings.writeParameter("SecondaryProvisioningAddress", network);
        settings.writeParameter("SecondaryProvisioningAddressOnly", "true");
        settings.writeParameter("ServerCertCheckEnabled", "false");
        settings.writeParameter("SipListeningPort", System.getProperty("phone.sipPort", "5081"));
    }

    /**
     * The user makes the app the phone's SMS app and turns the service on in the settings' service switch; then the
     * app is provisioned and registers
     *
     * @return Whether the core registered within 90 s (a core that started on the identities the SIM gives, before the
     *         configuration came, connects at its next retry, 30 s on)
     */
    public static boolean activate() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class,
                PreferencesActivity.createIntent(PreferencesActivity.PreferenceType.General, app)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.preferencesContainer);
        TwoStatePreference service = (TwoStatePreference) settings.findPreference("joyn_preferences_service");
        if (!service.isChecked()) {
            service.performClick();
        }
        boolean registered = awaitRegistration(90);
        screen.pause().stop().destroy();
        return registered;
    }

    /** The user turns the service off, and the core ends; the next job starts the app anew */
    public static void deactivate() throws InterruptedException {
        RcsApplication.getInstance().stopCore();
        CountDownLatch stopped = new CountDownLatch(1);
        CoreDispatcher.getCoreHandler().post(stopped::countDown);
        stopped.await(10, TimeUnit.SECONDS);
        Core.terminateCore();
    }

    /** Waits for the core to be registered, the main looper running meanwhile */
    public static boolean awaitRegistration(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !Core.isImsConnected(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return Core.isImsConnected();
    }
}
