/*
 * Reuses the group picker to share the launching intent with one or many recipients, using a radio
 * group to choose RCS, MMS or RCS plus MMS. onCreate hands over to ForwardToActivity when
 * one-to-many file transfer is not available; otherwise it keeps the launching intent as the share
 * payload. onResume works out which methods are available and checks one, and setSendMethod
 * reloads the list from the RCS or address-book loader whenever the RCS choice flips. The
 * inherited startChat sends one recipient to a one-to-one share intent and several recipients to a
 * broadcast intent.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.joyn.contacts.contactlist.ContactListLoader;
import com.meldalio.joyn.contacts.contactlist.ui.adapters.ContactListAdapter;
import com.meldalio.joyn.contacts.contactlist.ui.adapters.SortedContactListAdapter;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.SendToMethod;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.ViewUtils;

import timber.log.Timber;

import java.util.List;

public class SendToActivity extends NewGroupChatContactListActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.send_to_methods)
    RadioGroup sendToMethod;

    @BindView(R.id.send_fab)
    FloatingActionButton sendFab;

    /**
     * Tracks whether sendMethod is RCS; the loader is only restarted when this value flips.
     */
    private boolean rcsSelected = false;

    /**
     * False when the one-to-many limit is 0 or the Universal Profile check fails.
     */
    private boolean broadcastFtEnabled = false;

    /**
     * The launching intent, passed to the broadcast intent as the content to send.
     */
    private Intent shareIntent;

    /**
     * Set in onResume and on radio changes; openChat and openSubjectScreen compare it with MMS.
     */
    SendToMethod sendMethod;

    @Override
    protected final void openChat(String number) {
        clearCurrentItem();
        Intent intent = ChatIntents.createShareOne2OneIntent(this, number, getIntent());
        // Both extras are true only for plain MMS; RCS_MMS gives false.
        intent.putExtra("nativeShareIsMms", sendMethod.compareTo(SendToMethod.MMS) == 0);
        intent.putExtra("mmsTransfer", sendMethod.compareTo(SendToMethod.MMS) == 0);
        startActivity(intent);
        finish();
    }
    @Override
    protected final void openSubjectScreen(String[] participants, String[] newParticipants) {
        // Both arguments are ignored: the recipients are the widget's new numbers, and the method
        // comes from the checked radio button.
        startActivity(ChatIntents.createBroadcastIntent(this, participantsWidget.getNewNumbers(), SendToMethod.fromResId(sendToMethod.getCheckedRadioButtonId()), shareIntent).
                putExtra("nativeShareIsMms", sendMethod.compareTo(SendToMethod.MMS) == 0));
        finish();
    }

    /**
     * Gets phones
     */
    @Override
    protected final Contact.Phone[] getPhones(Contact contact) {
        // Using all phones lets contacts without RCS be selected, and a row is only removed once
        // all of its numbers are chosen.
        return contact.getPhones();
    }

    /**
     * On fab click
     */
    @OnClick(R.id.send_fab)
    void onSendFabClick() {
        startChat();
    }

    /**
     * Get content view id
     * 
     * @return activity layout id
     */
    @Override
    protected int getContentViewId() {
        return R.layout.send_to_contact_list;
    }

    /**
     * Create adapter
     * 
     * @return adapter instance
     */
    @Override
    protected final ContactListAdapter createAdapter() {
        // The adapter's flag is true when xMS is disabled, matching the RCS-only loader chosen in
        // onCreateLoader.
        return new SortedContactListAdapter(this, !IntentLauncher.isXmsEnabled(this));
    }

    /**
     * Header string id
     * 
     * @return content string
     */
    @Override
    protected final int showContent() {
        return R.string.send_to_header;
    }

    /**
     * Get participants title id
     * 
     * @return
     */
    @Override
    protected final int getParticipantsTitleId() {
        return R.string.broadcast_contact_list_recipients;
    }

    /**
     * Handles a change of the selected send method
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        // Re-selecting the current method does nothing. Switching to RCS counts new recipients
        // that are not RCS capable. Example: 3 new numbers with 1 not capable show the warning
        // with count 1, and SendToDialogListener decides whether the method is applied. Any other
        // switch is applied directly.
        SendToMethod method = SendToMethod.fromResId(i);
        if (method == sendMethod) {
            return;
        }

        if (method == SendToMethod.RCS) {

            String[] newNumbers = participantsWidget.getNewNumbers();
            int count = 0;
            for (String number : newNumbers) {
                if (!ContactsApi2.isRcsCapable(PhoneNumber.parse(number))) {
                    count++;
                }
            }

            //if some recipients are not RCS capable, show dialog
            if (count > 0) {
                Dialog confirmDialog = new ConfirmDialog.Builder(this).
                        setTitle(R.string.broadcast_sms_warning_title).
                        setSubtitle(getString(R.string.broadcast_sms_warning_content, count)).
                        setButtonOneText(R.string.broadcast_sms_warning_confirm).
                        setButtonTwoText(R.string.broadcast_sms_warning_cancel).
                        setListener(new SendToDialogListener(this, method)).
                        create();
                // Non-cancelable, so the user has to answer with one of the two buttons.
                confirmDialog.setCancelable(false);
                confirmDialog.show();
            } else {
                setSendMethod(method);
            }
        } else {
            setSendMethod(method);
        }
    }

    /**
     * Sets send method
     *
     * @param method - send method
     */
    final void setSendMethod(SendToMethod method) {
        this.sendMethod = method;
        // Example: MMS to RCS_MMS leaves rcsSelected false, so nothing reloads. MMS to RCS flips
        // it to true, restarts the loader so onCreateLoader picks the RCS source, and dims the
        // widget.
        boolean newRcs = sendMethod == SendToMethod.RCS;
        if (newRcs != rcsSelected) {
            rcsSelected = newRcs;
            getSupportLoaderManager().restartLoader(R.id.loader_activity_contact_list, null, this);
            participantsWidget.setDimmed(rcsSelected);
        }
    }

    /**
     * on create activity
     * 
     * @param savedInstanceState - bundle
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the limit that the parent's onCreate read from MessagingApi.
        maxParticipants = RcsSettings.getInstance().getMaxFileTransferOneToManyRecipients();
        broadcastFtEnabled = maxParticipants != 0 && RcsSettings.getInstance().isUPProfileOrNewer();

        // Without a one-to-many file transfer limit or a Universal Profile, hands over to
        // ForwardToActivity, copying the extras and the action, and closes this screen.
        if (!broadcastFtEnabled) {
            Timber.w("Broadcast FT feature is disabled through RCS provisioning config " + "or Universal Profile is not selected.");
            Intent intent = new Intent(this, ForwardToActivity.class);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.setAction(getIntent().getAction());
            startActivity(intent);
            finish();
            return;
        }

        // Hidden until onPrepareOptionsMenu sees at least one participant.
        sendFab.hide();

        // Without an intent action the screen closes.
        if (getIntent() == null || getIntent().getAction() == null) {
            finish();
        } else {
            shareIntent = getIntent();
            ViewUtils.setVisibilityIfChanged(sendToMethod, View.VISIBLE);
        }
    }

    @Override
    public Loader<List<ContactListItem>> onCreateLoader(int id, Bundle args) {

        if (R.id.loader_activity_contact_list == id) {
            // The RCS source is used when RCS is chosen or xMS is disabled; otherwise the full
            // address book is loaded.
            if (rcsSelected || !IntentLauncher.isXmsEnabled(this)) {
                return ContactListLoader.forRcs(this);
            } else {
                return ContactListLoader.forAddressBook(this);
            }
        }
        return super.onCreateLoader(id, args);
    }

    /**
     * On create options menu
     * 
     * @param menu - menu
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        inflateMenu(R.menu.menu_send_to, menu);
        searchMenuItem = menu.findItem(R.id.menu_item_search);

        if (searchMenuItem != null) {
            setupSearchMenu();
        }

        // Unlike the parent, the widget height is not recalculated here.
        participantsWidget.setMaxHeight(contactsListContainer.getHeight() / 2);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (participantsWidget.getParticipantCount() > 0) {
            sendFab.show();
        } else {
            sendFab.hide();
        }

        return true;
    }

    @Override
    public void onPause() {
        // Detached here and reattached at the end of onResume, so the check() call there does not
        // run onCheckedChanged.
        sendToMethod.setOnCheckedChangeListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts the available methods. xMS enabled gives MMS, and the one-to-many tech setting
        // equal to 1 gives RCS. Both together select RCS_MMS with every button enabled. Exactly
        // one disables all buttons except that one. None closes the screen.
        int count = 0;
        if (IntentLauncher.isXmsEnabled(this)) {
            sendMethod = SendToMethod.MMS;
            count++;
        }
        if (RcsSettings.getInstance().getOneToManySelectedTech() == 1) {
            sendMethod = SendToMethod.RCS;
            count++;
        }
        if (count == 2) {
            sendMethod = SendToMethod.RCS_MMS;
            setMethodsEnabled(true);
        } else if (count == 1) {
            setMethodsEnabled(false);
            sendToMethod.findViewById(sendMethod.getResId()).setEnabled(true);
            sendToMethod.findViewById(sendMethod.getResId()).setFocusable(true);
        } else {
            Timber.w("No method is available to create a broadcast.");
            finish();
            return;
        }

        // Checked while the listener is still detached; setSendMethod then applies the method
        // directly.
        sendToMethod.check(sendMethod.getResId());

        setSendMethod(sendMethod);
        sendToMethod.setOnCheckedChangeListener(this);
    }

    private void setMethodsEnabled(boolean enable) {
        // Toggles enabled and focusable together on each of the three radio buttons.
        sendToMethod.findViewById(SendToMethod.RCS_MMS.getResId()).setEnabled(enable);
        sendToMethod.findViewById(SendToMethod.RCS_MMS.getResId()).setFocusable(enable);
        sendToMethod.findViewById(SendToMethod.MMS.getResId()).setEnabled(enable);
        sendToMethod.findViewById(SendToMethod.MMS.getResId()).setFocusable(enable);
        sendToMethod.findViewById(SendToMethod.RCS.getResId()).setEnabled(enable);
        sendToMethod.findViewById(SendToMethod.RCS.getResId()).setFocusable(enable);
    }

}
