package com.meldalio.joyn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.CoreRegistrationTest;
import com.brasavik.rcs.core.ims.userprofile.PublicUserIdentities;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.rcslib.core.CoreDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The core that the app starts on the operator's settings, which name a registrar on loopback: it stays registered
 * once its state events have been handled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class RegisteredCoreTest {

    private DatagramSocket registrar;

    private int sipPort;

    @Before
    public void coreStartedOnTheOperatorsSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app starts its features in the background
        for (int i = 0; i < 50 && !RcsApplication.getInstance().isCoreRunning(); i++) {
            Thread.sleep(100);
        }
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSubscriberId("262011234567890");
        shadowOf(telephony).setSimCountryIso("de");

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        registrar = new DatagramSocket(0, loopback);
        CoreRegistrationTest.startRegistrar(registrar);
        try (DatagramSocket probe = new DatagramSocket(0, loopback)) {
            sipPort = probe.getLocalPort();
        }
        RcsSettings settings = RcsSettings.getInstance();
        settings.writeParameter("Autoconfig", "0");
        settings.writeParameter("ImsOutboundProxyAddrForMobile", "127.0.0.1");
        settings.writeParameter("ImsOutboundProxyPortForMobile", String.valueOf(registrar.getLocalPort()));
        settings.writeParameter("SipDefaultProtocolForMobile", "UDP");
        settings.writeParameter("SipListeningPort", String.valueOf(sipPort));
        settings.writeParameter("ImsHomeDomain", "ims.test");
        settings.writeParameter("ImsUsername", new PublicUserIdentities("+4915100000000").getParameterValue());
        settings.writeParameter("ImsPrivateId", "user@ims.test");
        settings.setServiceActivationState(true);
        CoreDispatcher.startServicesSilently();
        // Registered, with the services that take requests started
        for (int i = 0; i < 200 && !(Core.isImsConnected()
                && Core.getInstance().getImsModule().getImsConnectionManager().isImsServicesStarted()); i++) {
            Thread.sleep(100);
        }
        assertTrue(Core.isImsConnected());
    }

    @After
    public void stopCore() {
        Core.terminateCore();
        registrar.close();
    }

    @Test
    public void coreStaysRegisteredOnceItsStateEventsAreHandled() throws Exception {
        // The core's thread has handled what the state events asked for
        CountDownLatch handled = new CountDownLatch(1);
        CoreDispatcher.getCoreHandler().post(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));

        assertTrue(Core.isImsConnected());
    }
}
