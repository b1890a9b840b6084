/*
 * Shows the file sharing and messaging settings screen and mirrors several switches into the
 * shared RcsSettings instance. A click either writes a switch's state to RcsSettings, opens the
 * spam history, or pops up ResizeModeMenu. That menu stores the chosen image resize mode in
 * default shared preferences and refreshes the entry's summary. On each resume the switches are
 * reloaded from RcsSettings and entries for unsupported features are removed. From Oreo on, three
 * notification entries are removed as soon as the screen is built.
 */
package com.meldalio.joyn.preferences.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.extensions.PreferenceExtensionsKt;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.widget.SimpleRadioMenu;
import com.meldalio.joyn.messaging.spam.ui.activities.SpamHistoryActivity;
import com.meldalio.joyn.preferences.JoynPreferences;

import java.util.HashMap;
import timber.log.Timber;

public final class FileSharePreferencesFragment extends PreferenceFragmentCompat {

    /**
     * Map cleared in onDestroyView if it was created.
     */
    private HashMap _$_findViewCache;

    /**
     * Settings store fetched once per fragment instance, then read in onResume and written in
     * onPreferenceTreeClick.
     */
    private final RcsSettings rcsSettings = RcsSettings.getInstance();

    /**
     * The summary follows the stored resize flags in priority order: original wins over reduce,
     * and when neither is set the ask text is shown.
     */
    private void updateImageSizeSummary() {
        final Preference imageSizePreference = this.findPreference((CharSequence)"joyn_file_share_preferences_image_size");
        int summary;
        if(JoynPreferences.isResizeOriginal(this.getContext())) {
            summary = R.string.preference_file_share_resize_original_text;
        } else if(JoynPreferences.isResizeReduce(this.getContext())) {
            summary = R.string.preference_file_share_resize_reduce_text;
        } else {
            summary = R.string.preference_file_share_resize_ask_text;
        }

        imageSizePreference.setSummary(summary);
    }

    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        this.addPreferencesFromResource(R.xml.joyn_file_share_preferences);
        // From Oreo on, these three notification entries are removed; on earlier versions they
        // stay on the screen.
        if(!IntentLauncher.isBeforeOreo()) {
            PreferenceExtensionsKt.removePreference((PreferenceFragmentCompat)this, this.findPreference((CharSequence)"joyn_preferences_pending_messages_notification"));
            PreferenceExtensionsKt.removePreference((PreferenceFragmentCompat)this, this.findPreference((CharSequence)"joyn_preferences_vibration_notification"));
            PreferenceExtensionsKt.removePreference((PreferenceFragmentCompat)this, this.findPreference((CharSequence)"joyn_preferences_sound_notification"));
        }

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
        // Null for non-switch preferences, so the log line prints state null for them.
        final TwoStatePreference twoStatePreference = preference instanceof TwoStatePreference ? (TwoStatePreference) preference : null;
        Timber.d("onPreferenceTreeClick " + preference.getKey() + " state " + (twoStatePreference != null ? twoStatePreference.isChecked() : null));
        // Stays false for non-switch preferences; only the switch cases below use it.
        boolean checked = false;
        if (twoStatePreference != null) {
            checked = twoStatePreference.isChecked();
        }

        String key = preference.getKey();
        // A preference without a key skips the switch, since switching on a null String would
        // throw a NullPointerException.
        if (key != null) {
            switch (key) {
                case "joyn_preferences_displayed_notification":
                    // Each switch case stores the checked state as read at click time into
                    // RcsSettings, which onResume reads back into the switch.
                    this.rcsSettings.setImDisplayedNotificationActivated(checked);
                    break;
                case "joyn_file_share_preferences_auto_accept": {
                    this.rcsSettings.setUserFileTransferAutoAccepted(checked);
                    break;
                }
                case "joyn_file_share_preferences_auto_accept_roaming": {
                    this.rcsSettings.setUserPreferenceFileTransferAutoAcceptedWhileRoaming(checked);
                    break;
                }
                case "joyn_file_share_preferences_spam":
                    SpamHistoryActivity.start(this.getContext());
                    break;
                case "joyn_file_share_preferences_image_size":
                    final Context context = this.getContext();
                    // A detached fragment has no context; the click then fails with a
                    // NullPointerException instead of showing the menu.
                    if (context == null) {
                        throw new NullPointerException();
                    }

                    // The list view goes to the menu so it can find this preference's row and use
                    // the list as its anchor.
                    final RecyclerView listView = this.getListView();
                    (new ResizeModeMenu(context, listView)).showForPreference(preference);
                    break;
            }
        }

        return super.onPreferenceTreeClick(preference);
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Anything but a SwitchPreferenceCompat, including a missing entry, becomes null, so the
        // setChecked call below is skipped.
        final Preference displayedPreference = this.findPreference((CharSequence)"joyn_preferences_displayed_notification");
        SwitchPreferenceCompat displayedSwitch;
        if(displayedPreference instanceof SwitchPreferenceCompat) {
            displayedSwitch = (SwitchPreferenceCompat)displayedPreference;
        } else {
            displayedSwitch = null;
        }

        RcsSettings settings = this.rcsSettings;
        // When display notifications are supported, the switch mirrors the stored flag; otherwise
        // the entry is removed. The roaming entry below follows the same pattern with
        // isRoamingAuthorized.
        if(settings.isDisplayNotificationSupported()) {
            if(displayedSwitch != null) {
                settings = this.rcsSettings;
                displayedSwitch.setChecked(settings.isImDisplayedNotificationActivated());
            }
        } else {
            PreferenceExtensionsKt.removePreference((PreferenceFragmentCompat)this, (Preference)displayedSwitch);
        }

        // The resize summary is refreshed on every resume as well as after each menu choice.
        this.updateImageSizeSummary();
        final Preference autoAcceptPreference = this.findPreference((CharSequence)"joyn_file_share_preferences_auto_accept");
        SwitchPreferenceCompat autoAcceptSwitch;
        if(autoAcceptPreference instanceof SwitchPreferenceCompat) {
            autoAcceptSwitch = (SwitchPreferenceCompat)autoAcceptPreference;
        } else {
            autoAcceptSwitch = null;
        }

        // The auto-accept entry is never removed here; it is only resynced when it is a switch.
        if(autoAcceptSwitch != null) {
            settings = this.rcsSettings;
            autoAcceptSwitch.setChecked(settings.isFileTransferAutoAccepted());
        }

        final Preference roamingPreference = this.findPreference((CharSequence)"joyn_file_share_preferences_auto_accept_roaming");
        SwitchPreferenceCompat roamingSwitch;
        if(roamingPreference instanceof SwitchPreferenceCompat) {
            roamingSwitch = (SwitchPreferenceCompat)roamingPreference;
        } else {
            roamingSwitch = null;
        }

        settings = this.rcsSettings;
        // Roaming auto-accept is shown and synced only while roaming is authorized; otherwise the
        // entry is removed on each resume.
        if(settings.isRoamingAuthorized()) {
            if(roamingSwitch != null) {
                settings = this.rcsSettings;
                roamingSwitch.setChecked(settings.isUserPreferenceFileTransferAutoAcceptedWhileRoaming());
            }
        } else {
            PreferenceExtensionsKt.removePreference((PreferenceFragmentCompat)this, (Preference)roamingSwitch);
        }

    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set only when the host is a CustomABActivity.
        FragmentActivity activity = this.getActivity();
        CustomABActivity customABActivity;
        if(activity instanceof CustomABActivity) {
            customABActivity = (CustomABActivity) activity;
        } else {
            customABActivity = null;
        }

        if(customABActivity != null) {
            customABActivity.setTitle((CharSequence)this.getString(R.string.preference_file_share));
        }

        RecyclerView listView;
        // Turns off item animations so entries updated on resume change without animating.
        if((listView = (RecyclerView)view.findViewById(android.R.id.list)) != null) {
            listView.setItemAnimator(null);
        }

    }

    /**
     * Menu for choosing how shared images are resized.
     */
    public final class ResizeModeMenu extends SimpleRadioMenu {
        /**
         * Used both to find the preference's row for positioning and as the anchor view given to
         * showAnchored.
         */
        private final RecyclerView recyclerView;

        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Stores the choice as three mutually exclusive booleans, one per menu position, in
            // the order given to the constructor: 0 original, 1 reduce, 2 ask. For example,
            // position 1 writes false, true, false, and the summary then shows the reduce text.
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(FileSharePreferencesFragment.this.getContext()).edit();
            editor.putBoolean("joyn_file_share_preferences_resize_original", position == 0);
            editor.putBoolean("joyn_file_share_preferences_resize_reduce", position == 1);
            editor.putBoolean("joyn_file_share_preferences_resize_ask", position == 2);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the summary refresh below does not wait on storage.
            editor.apply();
            this.dismiss();
            FileSharePreferencesFragment.this.updateImageSizeSummary();
        }

        public ResizeModeMenu(final Context context, final RecyclerView recyclerView) {
            // The item labels reuse the summary strings, and their order fixes the position
            // numbers that onItemClick maps to flags.
            super(context, new int[]{R.string.preference_file_share_resize_original_text, R.string.preference_file_share_resize_reduce_text, R.string.preference_file_share_resize_ask_text});
            this.recyclerView = recyclerView;
        }

        public final void showForPreference(final Preference preference) {
            // Stays at 0, 0 when the row is not currently laid out, so the menu is then anchored
            // with no offset.
            int[] location = new int[]{0, 0};
            // The row is looked up by the preference's order, used as its adapter position;
            // findViewHolderForAdapterPosition returns null when that row is not laid out.
            final RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(preference.getOrder());
            if(holder != null) {
                View itemView;
                if((itemView = holder.itemView) != null) {
                    // place the menu one row height above the preference's row
                    itemView.getLocationOnScreen(location);
                    int y = location[1];
                    // Example: a row whose top is at screen y 800 and whose height is 120 gives y
                    // 680.
                    location[1] = y - itemView.getHeight();
                }
            }

            // Passes the computed screen coordinates with the list view as the anchor.
            this.showAnchored((View)this.recyclerView, location[0], location[1]);
        }
    }
}
