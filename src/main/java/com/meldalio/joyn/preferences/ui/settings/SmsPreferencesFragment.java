/*
 * Shows the extended SMS settings screen and lets the user make this app the default SMS app. On
 * each resume the host activity is finished when the device lacks XMS support. Otherwise the
 * default-SMS entry is relabelled and enabled or disabled by whether the app already holds the
 * role. A click starts the system request only when the app is not default. A successful result
 * posts a change event, schedules registration and shows a toast.
 */
package com.meldalio.joyn.preferences.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.view.View;
import android.widget.Toast;

import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.joyn.multiclient.DefaultSmsChangedEvent;
import com.meldalio.joyn.IntentFactory;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.rcslib.core.CoreDispatcher;

import java.util.HashMap;
import timber.log.Timber;

/**
 * Sms settings preferences screen
 */
public final class SmsPreferencesFragment extends PreferenceFragmentCompat {

    /**
     * Ties the request started in onPreferenceTreeClick to its result in onActivityResult, so both
     * places must use this same value.
     */
    private static final int REQUEST_CODE_DEFAULT_SMS_APP = 1;

    public static final SmsPreferencesFragment.Companion Companion = new SmsPreferencesFragment.Companion();

    /**
     * Map cleared in onDestroyView if it was created.
     */
    private HashMap _$_findViewCache;

    public SmsPreferencesFragment() {
        super();
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted request with this code is acted on; after a cancel, the next onResume
        // still rereads the role and relabels the entry.
        if (requestCode == REQUEST_CODE_DEFAULT_SMS_APP && resultCode == Activity.RESULT_OK) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new DefaultSmsChangedEvent());
            // Besides posting the event, this asks CoreDispatcher to schedule registration, which
            // the call screen's result handler does not do.
            CoreDispatcher.scheduleRegistration();
            Toast.makeText(this.getContext(), R.string.app_defined_as_default_sms_app, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        this.addPreferencesFromResource(R.xml.joyn_extended_sms_preference);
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
        final TwoStatePreference twoStatePreference = preference instanceof TwoStatePreference ? (TwoStatePreference) preference : null;
        Timber.d("onPreferenceTreeClick " + preference.getKey() + " state " + (twoStatePreference != null ? twoStatePreference.isChecked() : null));
        // Only the default-SMS key is handled here; when the app already holds the role the click
        // only logs, and every click still reaches the superclass.
        if ("joyn_preferences_sms_default_app".equals(preference.getKey())) {
            if(AppUtils.isDefaultSmsApp(this.getContext())) {
                Timber.d("App is already the default sms app.");
            } else {
                this.startActivityForResult(IntentFactory.newDefaultSmsAppIntent(this.getContext()), REQUEST_CODE_DEFAULT_SMS_APP);
            }
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public final void onResume() {
        super.onResume();
        final Preference preference = this.findPreference((CharSequence)"joyn_preferences_sms_default_app");
        // Without XMS support, the whole screen is closed by finishing its activity and the entry
        // is left untouched. A detached fragment skips the finish.
        if(!DeviceUtils.isXmsSupported()) {
            FragmentActivity activity = this.getActivity();
            if(activity != null) {
                activity.finish();
            }

        } else {
            // Rechecked on every resume. When the app is already default, the entry shows the
            // is-default wording and is disabled; otherwise it shows the request wording and is
            // enabled. Each call is null-guarded because findPreference may return null.
            if(AppUtils.isDefaultSmsApp(this.getContext())) {
                if(preference != null) {
                    preference.setTitle(R.string.preference_sms_default_app_button_is_default_app);
                }

                if(preference != null) {
                    preference.setSummary(R.string.preference_sms_default_app_desc_is_default_app);
                }

                if(preference != null) {
                    preference.setEnabled(false);
                }
            } else {
                if(preference != null) {
                    preference.setTitle(R.string.preference_sms_default_app_button);
                }

                if(preference != null) {
                    preference.setSummary(R.string.preference_sms_default_app_desc);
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
        FragmentActivity activity = this.getActivity();
        CustomABActivity customABActivity;
        if(activity instanceof CustomABActivity) {
            customABActivity = (CustomABActivity) activity;
        } else {
            customABActivity = null;
        }

        // The title is set only when the host is a CustomABActivity. Unlike the call and file
        // share screens, the list's item animator is left as it is.
        if(customABActivity != null) {
            customABActivity.setTitle((CharSequence)this.getString(R.string.extended_sms_preference_header));
        }

    }

    public static final class Companion {

        private Companion() {
        }
    }
}
