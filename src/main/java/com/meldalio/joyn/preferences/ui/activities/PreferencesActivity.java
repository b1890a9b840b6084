/*
 * Hosts one settings fragment chosen by the PreferenceType extra that createIntent puts in, and
 * forwards access and multi-client check results to that fragment when it is a
 * ServiceSettingsFragment. onCreate maps Calls, ExtendedSms, FileShare and General to their
 * fragments. It falls back to ServiceSettingsFragment when the extra is missing or of another
 * type. On recreation it keeps the fragment the FragmentManager restored instead of adding a
 * second one.
 */
package com.meldalio.joyn.preferences.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.preferences.ui.settings.CallPreferencesFragment;
import com.meldalio.joyn.preferences.ui.settings.SmsPreferencesFragment;
import com.meldalio.joyn.preferences.ui.settings.FileSharePreferencesFragment;
import com.meldalio.joyn.preferences.ui.settings.ServiceSettingsFragment;

import java.io.Serializable;

import kotlin.NoWhenBranchMatchedException;

public final class PreferencesActivity extends CustomABActivity {
    public static final PreferencesActivity.Companion companion = new PreferencesActivity.Companion((byte) 0);
    /**
     * The fragment shown in preferencesContainer, kept so check results can be forwarded to it.
     */
    private Fragment preferenceFragment;

    public static final Intent createIntent(PreferencesActivity.PreferenceType preference, Context context) {
        Intent intent = new Intent(context, PreferencesActivity.class);
        // Stored as Serializable; onCreate reads it back with getSerializableExtra.
        intent.putExtra("extra_preference", (Serializable)preference);
        return intent;
    }

    public enum PreferenceType {
        Calls,
        ExtendedSms,
        FileShare,
        General
    }

    @Override
    protected final int getContentViewId() {
        return R.layout.activity_preferences;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anything that is not a PreferenceType, including a missing extra, becomes null and
        // selects the general settings.
        Object obj = this.getIntent().getSerializableExtra("extra_preference");
        if (!(obj instanceof PreferencesActivity.PreferenceType)) {
            obj = null;
        }

        PreferencesActivity.PreferenceType preference = (PreferencesActivity.PreferenceType)obj;
        PreferenceFragmentCompat fragmentCompat;
        if (preference != null) {
            switch(preference) {
                case Calls:
                    fragmentCompat = (PreferenceFragmentCompat)(new CallPreferencesFragment());
                    break;
                case ExtendedSms:
                    fragmentCompat = (PreferenceFragmentCompat)(new SmsPreferencesFragment());
                    break;
                case FileShare:
                    fragmentCompat = (PreferenceFragmentCompat)(new FileSharePreferencesFragment());
                    break;
                case General:
                    fragmentCompat = (PreferenceFragmentCompat)(new ServiceSettingsFragment());
                    break;
                default:
                    // Not reached with the four constants PreferenceType declares; a constant
                    // added without a case here would end up in this branch.
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            fragmentCompat = (PreferenceFragmentCompat)(new ServiceSettingsFragment());
        }

        // After a state restore, the FragmentManager has already re-added the old fragment, so
        // adding the new one would put a second fragment in the container. The freshly built
        // fragment is dropped instead.
        Fragment restored = savedInstanceState != null
                ? this.getSupportFragmentManager().findFragmentById(R.id.preferencesContainer) : null;
        if (restored != null) {
            this.preferenceFragment = restored;
            return;
        }

        this.preferenceFragment = (Fragment)fragmentCompat;
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        // commitAllowingStateLoss lets the commit go through even after state has been saved; the
        // cost is that the change can be lost if that state is restored.
        transaction.add(R.id.preferencesContainer, this.preferenceFragment).commitAllowingStateLoss();
    }

    @Override
    public final void onCheckAccessResult(boolean isAllowed) {
        super.onCheckAccessResult(isAllowed);
        Object fragment = this.preferenceFragment;

        // Only a ServiceSettingsFragment receives this result; any other fragment is skipped.
        if (!(fragment instanceof ServiceSettingsFragment)) {
            fragment = null;
        }

        ServiceSettingsFragment settingsFragment = (ServiceSettingsFragment)fragment;
        if (settingsFragment != null) {
            settingsFragment.onCheckAccessResult(isAllowed);
        }

    }

    @Override
    public final void onCheckMultiClientResult(boolean isAllowed) {
        super.onCheckMultiClientResult(isAllowed);
        Object fragment = this.preferenceFragment;

        // Same forwarding as onCheckAccessResult, here for the multi-client check.
        if (!(fragment instanceof ServiceSettingsFragment)) {
            fragment = null;
        }

        ServiceSettingsFragment settingsFragment = (ServiceSettingsFragment)fragment;
        if (settingsFragment != null) {
            settingsFragment.onCheckMultiClientResult(isAllowed);
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
