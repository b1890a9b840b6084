/*
 * Lets the user pick recipients for a broadcast and choose how it is sent (SMS, RCS or both), then
 * hands the recipients and method to BroadcastActivity. onResume works out which methods the
 * device offers, checks the matching radio button and only then attaches this activity as the
 * RadioGroup listener; onPause detaches it again. Switching into or out of RCS restarts the
 * contact loader, so onCreateLoader can swap between the RCS-only list and the full address-book
 * list. Switching to RCS while non-RCS recipients are already picked first asks for confirmation.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.joyn.contacts.contactlist.ContactListLoader;
import com.meldalio.joyn.contacts.contactlist.ui.adapters.ContactListAdapter;
import com.meldalio.joyn.contacts.contactlist.ui.adapters.SortedContactListAdapter;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.BroadcastMethod;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.ActivityUtils;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.List;

import timber.log.Timber;

public class NewBroadcastActivity extends NewGroupChatContactListActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.broadcast_methods)
    RadioGroup broadcastMethod;

    /**
     * Read once when the class is loaded, so a provisioning change takes effect only in a new
     * process; onCreate copies it into maxParticipants and treats zero as the feature being off.
     */
    private static final int maxRecipients = RcsSettings.getInstance().getMaxMessagingOneToManyRecipients();
    /**
     * Starts unset; onResume assigns it before the listener is attached, and onCheckedChanged
     * compares against it to drop repeat events.
     */
    BroadcastMethod selectedMethod;

    /**
     * Tracks whether the current loader is the RCS-only one. Because it starts false, the first
     * switch to RCS restarts the loader, while a first SMS or RCS_SMS selection does not.
     */
    private boolean rcsSelected = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, NewBroadcastActivity.class);
    }

    /**
     * Always records the method, but touches the loader and the dimming only when the RCS/non-RCS
     * state flips. For example, SMS to RCS_SMS changes nothing else, while RCS_SMS to RCS restarts
     * the loader and dims participants.
     */
    final void setSelectedMethod(BroadcastMethod method) {
        selectedMethod = method;
        boolean isNowRCS = (method == BroadcastMethod.RCS);

        // If RCS was previously selected but not anymore we need the full
        // contact list. If RCS wasn't selected, but now it is, we need the
        // list without the non-RCS ones.
        if (isNowRCS != rcsSelected) {
            rcsSelected = isNowRCS;
            getSupportLoaderManager().restartLoader(R.id.loader_activity_contact_list, null, this);
            // In RCS mode the participants who cannot get RCS are dimmed.
            participantsWidget.setDimmed(rcsSelected);
        }
    }

    @Override
    protected final void openSubjectScreen(String[] displayNames, String[] participants) {
        // The method is read from the checked radio button rather than from selectedMethod, and
        // displayNames is not passed on; this screen then finishes so back does not return to it.
        startActivity(
            BroadcastActivity.createIntent(
                this,
                participants,
                BroadcastMethod.fromResId(
                    broadcastMethod.getCheckedRadioButtonId())));

        finish();
    }

    @Override
    protected final Contact.Phone[] getPhones(Contact contact) {
        return contact.getPhones();
    }

    @Override
    protected final ContactListAdapter createAdapter() {
        // The adapter's second argument is true exactly when SMS sending is unavailable.
        return new SortedContactListAdapter(this, !IntentLauncher.isXmsEnabled(this));
    }

    @Override
    protected final boolean showPermissionsDenied() {
        // With a one-recipient limit the permission-denied view is suppressed; any other limit
        // defers to the parent.
        if (maxParticipants == 1) {
            return false;
        }
        return super.showPermissionsDenied();
    }

    @Override
    protected final int showContent() {
        // Returns the broadcast title string resource.
        return R.string.broadcast_title;
    }

    @Override
    protected final int getParticipantsTitleId() {
        return R.string.broadcast_contact_list_recipients;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, int id) {
        // Maps the checked button id back to a method; echoes of the current selection are
        // ignored.
        final BroadcastMethod newMethod = BroadcastMethod.fromResId(id);

        if (newMethod == selectedMethod) {
            // well, nothing changed, return.
            return;
        }

        if (newMethod == BroadcastMethod.RCS) {
            // Counts picked recipients that are not RCS. For example, three numbers of which one
            // is SMS-only gives nonRcsCount 1, and the warning shows that count.
            final List<String> recipients = participantsWidget.getAllNumbers();
            int nonRcsCount = 0;

            for (String rec : recipients) {
                if (!ContactsApi2.isRcs(PhoneNumber.parse(rec))) {
                    ++nonRcsCount;
                }
            }

            if (nonRcsCount > 0) {
                Dialog dialog = new ConfirmDialog.Builder(this)
                    .setTitle(R.string.broadcast_sms_warning_title)
                    .setSubtitle(getString(R.string.broadcast_sms_warning_content, nonRcsCount))
                    .setButtonTwoText(R.string.broadcast_sms_warning_cancel)
                    .setButtonOneText(R.string.broadcast_sms_warning_confirm)
                    .setListener(new NewBroadcastDialogListener(this, newMethod))
                    .create();

                // The dialog cannot be dismissed with back or an outside tap, so the user must
                // answer. selectedMethod stays unchanged here and the decision is left to
                // NewBroadcastDialogListener.
                dialog.setCancelable(false);
                dialog.show();

                return;
            }
        }

        setSelectedMethod(newMethod);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not end this method, so the radio group is still made visible even when
        // the limit is zero.
        maxParticipants = maxRecipients;
        if (maxParticipants == 0) {
            Timber.w("Broadcast feature is disabled through RCS provisioning config.");
            finish();
        }

        broadcastMethod.setVisibility(View.VISIBLE);
    }

    @Override
    public Loader<List<ContactListItem>> onCreateLoader(int id, Bundle args) {
        // Any other loader id falls through to the parent.
        if (R.id.loader_activity_contact_list == id) {
            // In case RCS is selected or SMS is unavailable we load only
            // the RCS contacts. Otherwise we load all.
            if (rcsSelected || !IntentLauncher.isXmsEnabled(this)) {
                return ContactListLoader.forRcs(this);
            } else {
                return ContactListLoader.forAddressBook(this);
            }
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    public boolean onOptionsItemSelected(int menuId) {
        // first check custom options
        if (menuId == R.id.menu_item_group_chat_start) {
            // Switches to the plain group-chat picker and closes this screen; the keyboard is
            // hidden first.
            ViewUtils.hideKeyboardAndFocus(searchView, searchView);
            ActivityUtils.startActivityWithAnimation(
                    this, NewGroupChatContactListActivity.newIntentDefault(getApplicationContext()));
            finish();

            return true;
        }

        // then do parent options selection
        return super.onOptionsItemSelected(menuId);
    }

    @Override
    public void onPause() {
        // Detaching here means the broadcastMethod.check() call in the next onResume cannot fire
        // onCheckedChanged before selectedMethod is set up.
        broadcastMethod.setOnCheckedChangeListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isXmsEnabled = IntentLauncher.isXmsEnabled(this);

        // RCS counts as offered only when the one-to-many technology setting equals 1.
        boolean isRcsEnabled = RcsSettings.getInstance().getOneToManySelectedTech() == 1;

        // Counts the offered methods. For a single method, whichever branch ran sets
        // selectedMethod: with only SMS enabled it is SMS, and with both it becomes RCS_SMS.
        int selections = 0;

        if (isXmsEnabled) {
            ++selections;
            selectedMethod = BroadcastMethod.SMS;
        }

        if (isRcsEnabled) {
            ++selections;
            selectedMethod = BroadcastMethod.RCS;
        }

        // With both available, all three options stay selectable and the combined method is
        // preselected.
        if (selections == 2) {
            selectedMethod = BroadcastMethod.RCS_SMS;
            setMethodViewsEnabled(true);
        } else if (selections == 1) {
            // With one available, every option is disabled and then only the chosen one is
            // re-enabled.
            setMethodViewsEnabled(false);

            broadcastMethod.findViewById(selectedMethod.getResId()).setEnabled(true);
            broadcastMethod.findViewById(selectedMethod.getResId()).setFocusable(true);
        } else {
            // With none available, the screen closes and nothing is checked or listened for.
            Timber.w("No method is available to create a broadcast.");
            finish();
            return;
        }

        // Checks the button, applies the method (which may restart the loader), and only then
        // attaches the listener.
        broadcastMethod.check(selectedMethod.getResId());
        setSelectedMethod(selectedMethod);
        broadcastMethod.setOnCheckedChangeListener(NewBroadcastActivity.this);
    }

    /**
     * Enables or disables, and sets focusability on, all three method radio buttons together.
     */
    private void setMethodViewsEnabled(boolean enabled) {
        broadcastMethod.findViewById(BroadcastMethod.RCS_SMS.getResId()).setEnabled(enabled);
        broadcastMethod.findViewById(BroadcastMethod.RCS_SMS.getResId()).setFocusable(enabled);
        broadcastMethod.findViewById(BroadcastMethod.SMS.getResId()).setEnabled(enabled);
        broadcastMethod.findViewById(BroadcastMethod.SMS.getResId()).setFocusable(enabled);
        broadcastMethod.findViewById(BroadcastMethod.RCS.getResId()).setEnabled(enabled);
        broadcastMethod.findViewById(BroadcastMethod.RCS.getResId()).setFocusable(enabled);
    }
}
