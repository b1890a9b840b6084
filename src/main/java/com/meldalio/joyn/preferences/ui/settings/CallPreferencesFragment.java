/*
 * Shows the call settings screen from an XML preference resource and lets the user make this app
 * the default dialer. On each resume the default-dialer entry is either removed, when the dual-SIM
 * workaround check fails, or relabelled and enabled or disabled by whether the app already holds
 * the role. A click on that entry starts the system request only when the app is not yet default.
 * A successful result comes back through onActivityResult under the shared request code, which
 * posts a change event and shows a toast.
 */
package com.meldalio.joyn.preferences.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.meldalio.joyn.multiclient.DefaultDialerChangedEvent;
import com.meldalio.joyn.IntentFactory;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.extensions.PreferenceExtensionsKt;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;

import java.util.HashMap;
import timber.log.Timber;

/**
 * Call settings preferences screen.
 */
public final class CallPreferencesFragment extends PreferenceFragmentCompat {

    /**
     * Ties the request started in onPreferenceTreeClick to its result in onActivityResult, so both
     * places must use this same value.
     */
    private static final int REQUEST_CODE_DEFAULT_DIALER_APP = 1;

    public static final CallPreferencesFragment.Companion Companion = new CallPreferencesFragment.Companion();

    /**
     * Map cleared in onDestroyView if it was created.
     */
    private HashMap _$_findViewCache;

    public CallPreferencesFragment() {
        super();
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the dialer request this fragment started, and only when the user accepted, is acted
        // on. A cancel or any other request code does nothing beyond the superclass call.
        if (requestCode == REQUEST_CODE_DEFAULT_DIALER_APP && resultCode == Activity.RESULT_OK) {
            // Posts a DefaultDialerChangedEvent on the default EventBus so subscribers elsewhere
            // can react to the new dialer role.
            org.greenrobot.eventbus.EventBus.getDefault().post(new DefaultDialerChangedEvent());
            Toast.makeText(this.getActivity(), R.string.app_defined_as_default_calls_app, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        this.addPreferencesFromResource(R.xml.joyn_call_preferences);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(final Preference preference) {
        // Null for non-switch preferences, so the log line prints state null for them instead of
        // failing a cast.
        final TwoStatePreference twoStatePreference = preference instanceof TwoStatePreference ? (TwoStatePreference) preference : null;
        Timber.d("onPreferenceTreeClick " + preference.getKey() + " state " + (twoStatePreference != null ? twoStatePreference.isChecked() : null));
        // Only the default-dialer key is handled here; every click, handled or not, still falls
        // through to the superclass at the end.
        if ("joyn_preferences_dialer_default_app".equals(preference.getKey())) {
            String message;
            // The checks run in order. Below Marshmallow, when the workaround check fails, or when
            // the app is already default, the click only logs; the system request starts only in
            // the remaining case.
            if(IntentLauncher.isBeforeMarshmallow()) {
                message = "Found pre-Marshmallow version.";
                Timber.d(message);
            } else if(!IntentLauncher.shouldUseDualSimWorkaround()) {
                message = "Default dialer not allowed.";
                Timber.d(message);
            } else if(!IntentLauncher.isDefaultDialer(this.getContext())) {
                this.startActivityForResult(IntentFactory.newDefaultDialerIntent(this.getContext()), REQUEST_CODE_DEFAULT_DIALER_APP);
            } else {
                message = "App is already the default dialer app.";
                Timber.d(message);
            }

        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public final void onResume() {
        super.onResume();
        final Preference preference = this.findPreference((CharSequence)"joyn_preferences_dialer_default_app");
        // When the workaround check fails, the entry is taken off the screen, so it can only be
        // clicked when that check passes.
        if(!IntentLauncher.shouldUseDualSimWorkaround()) {
            PreferenceExtensionsKt.removePreference((PreferenceFragmentCompat)this, preference);
        } else {
            // Rechecked on every resume so the labels follow the current dialer role. When the app
            // is already default, the entry shows the is-default wording and is disabled;
            // otherwise it shows the request wording and is enabled. Each call is null-guarded
            // because findPreference may return null.
            if(IntentLauncher.isDefaultDialer(this.getContext())) {
                if(preference != null) {
                    preference.setTitle(R.string.preference_dialer_default_app_button_is_default_app);
                }

                if(preference != null) {
                    preference.setSummary(R.string.preference_dialer_default_app_desc_is_default_app);
                }

                if(preference != null) {
                    preference.setEnabled(false);
                }
            } else {
                if(preference != null) {
                    preference.setTitle(R.string.preference_dialer_default_app_button);
                }

                if(preference != null) {
                    preference.setSummary(R.string.preference_dialer_default_app_desc);
                }

                if(preference != null) {
                    preference.setEnabled(true);
                }
            }

        }
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set only when the host is a CustomABActivity; any other host keeps its own
        // title.
        FragmentActivity activity = this.getActivity();
        CustomABActivity customABActivity;
        if(activity instanceof CustomABActivity) {
            customABActivity = (CustomABActivity) activity;
        } else {
            customABActivity = null;
        }

        if(customABActivity != null) {
            customABActivity.setTitle((CharSequence)this.getString(R.string.call_preference_header));
        }

        RecyclerView listView;
        // Turns off item animations on the preference list, so rows relabelled on resume change
        // without animating.
        if((listView = (RecyclerView)view.findViewById(android.R.id.list)) != null) {
            listView.setItemAnimator(null);
        }

    }

    public static final class Companion {

        private Companion() {
        }
    }
}
