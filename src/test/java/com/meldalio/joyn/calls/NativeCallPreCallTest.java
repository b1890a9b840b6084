package com.meldalio.joyn.calls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.calls.precall.ui.activities.StandalonePreCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A call dialed on the phone's own dialer to a contact with call composer: the app holds it back and shows its
 * stand-alone pre-call screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class NativeCallPreCallTest {

    private static final String BUDDY = "+4915188888888";

    @Test
    public void dialedCallOpensStandalonePreCall() {
        Application app = RuntimeEnvironment.getApplication();
        RcsSettings.getInstance().setServiceActivationState(true);
        Capabilities capabilities = new Capabilities();
        capabilities.setCallComposerSupport(true);
        capabilities.setTimestamp(System.currentTimeMillis());
        ContactsManager.getInstance().setContactCapabilities(BUDDY, capabilities);

        // The phone tells of the outgoing call before it places it
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, BUDDY),
                null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StandalonePreCallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BUDDY, started.getStringExtra("phoneNumber"));
        RcsSettings.getInstance().setServiceActivationState(false);
    }
}
