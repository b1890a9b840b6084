/*
 * Hosts a SendToFragment created from the launching intent and ends at once when there is no
 * intent or no action. The forward title is set only for the forward action; other actions keep
 * the default title. After mandatory permissions are granted, the fragment is found again by its
 * tag and asked to sync and reload.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.os.Bundle;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.messaging.chat.ui.fragments.SendToFragment;
import com.meldalio.joyn.messaging.history.ui.fragments.MessagingThreadsFragment;

public class ForwardToActivity extends CustomABActivity {
    /**
     * {@inheritDoc}
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_forward;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an action the fragment has nothing to act on, so the screen closes before any
        // fragment is added.
        if (getIntent() == null || getIntent().getAction() == null) {
            finish();
            return;
        }
        if ("telekom.intent.action.forward".equals(getIntent().getAction())) {
            getSupportActionBar().setTitle(R.string.forward_to_title);
        }

        // The tag given here is the one onMandatoryPermissionsGranted uses to find the fragment
        // again.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.forwardFragment, SendToFragment.newInstance(getIntent()),
                "ForwardToListFragment").commit();
    }

    @Override
    protected void onMandatoryPermissionsGranted() {
        super.onSmsPermissionGranted();
        // Null when the fragment is not yet attached, in which case no reload happens.
        MessagingThreadsFragment threadsFragment = (MessagingThreadsFragment) getSupportFragmentManager().findFragmentByTag("ForwardToListFragment");
        if (threadsFragment != null) {
            threadsFragment.syncAndReload();
        }
    }
}
