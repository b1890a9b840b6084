/*
 * Hosts the MSISDN and OTP input fragments in one container and picks which one to show from the
 * integer extra EXTRA_INPUT_REQUEST. The companion builds the two start intents. Both onCreate and
 * onNewIntent pass their intent to showFragment, so a reused instance swaps the fragment in place
 * rather than opening a new screen. When the activity is destroyed for good, not for a
 * configuration change, the provisioning notification is cancelled and messaging home is opened.
 */
package com.meldalio.joyn.provisioning.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import com.meldalio.joyn.ActivityComponentInjector;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.provisioning.ui.fragments.MsisdnInputFragment;
import com.meldalio.joyn.provisioning.ui.fragments.OtpInputFragment;
import com.meldalio.joyn.start.ui.activities.HomeActivity;

public final class ProvisioningInputActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion((byte) 0);

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b2) {
            this();
        }

        /**
         * Puts EXTRA_INPUT_REQUEST 0 on the intent, which showFragment maps to
         * MsisdnInputFragment.
         */
        public static Intent newMsisdnIntent(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intent intent = new Intent(context, ProvisioningInputActivity.class);
            intent.putExtra("EXTRA_INPUT_REQUEST", 0);
            // NEW_TASK | CLEAR_TOP | SINGLE_TOP: a running instance is reused and
            // receives the intent through onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return intent;
        }

        /**
         * Uses the same flags as newMsisdnIntent but request 1, which showFragment maps to
         * OtpInputFragment.
         */
        public static Intent newOtpIntent(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intent intent = new Intent(context, ProvisioningInputActivity.class);
            intent.putExtra("EXTRA_INPUT_REQUEST", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return intent;
        }
    }

    private final void showFragment(Intent intent) {
        FragmentTransaction beginTransaction;
        Fragment msisdnInputFragment;
        // A missing extra reads as 0, so an intent without it shows the MSISDN fragment. Any value
        // other than 0 or 1 finishes the activity without running a transaction.
        switch (intent.getIntExtra("EXTRA_INPUT_REQUEST", 0)) {
            case 0: {
                beginTransaction = getSupportFragmentManager().beginTransaction();
                msisdnInputFragment = new MsisdnInputFragment();
                break;
            }
            case 1: {
                beginTransaction = getSupportFragmentManager().beginTransaction();
                msisdnInputFragment = new OtpInputFragment();
                break;
            }
            default: {
                finish();
                return;
            }
        }
        // replace is used rather than add, so a second intent delivered through onNewIntent swaps
        // out the current fragment instead of stacking another one in the container.
        beginTransaction.replace(R.id.frag_provisioning_input_container, msisdnInputFragment).commit();
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must hold frag_provisioning_input_container before showFragment runs, or the
        // transaction has no container to use.
        setContentView(R.layout.provisioning_input_activity);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull((Object) intent, "intent");
        showFragment(intent);
    }

    @Override
    protected final void onDestroy() {
        // On every destroy but a configuration change, such as a rotation, that makes the screen
        // again, the notification manager is told input has finished and messaging home is opened,
        // both before super.onDestroy().
        ActivityComponentInjector component = RcsApplication.getRcsComponent();
        // The component is fetched on every destroy, including configuration changes, and this
        // check throws if it is null.
        Intrinsics.checkExpressionValueIsNotNull((Object) component, "RcsApplication.component()");
        if (!isChangingConfigurations()) {
            component.getNotificationsManager().cancelProvisioningNotification();
            HomeActivity.openMessagingHome(this);
        }
        super.onDestroy();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent is ignored and the current fragment stays in place.
        if (intent != null) {
            showFragment(intent);
        }
    }
}
