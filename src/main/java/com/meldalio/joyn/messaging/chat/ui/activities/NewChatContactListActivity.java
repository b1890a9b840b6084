/*
 * Shows the contact list for starting a one-to-one chat and reacts to capability results, so a tap
 * either opens the chat, offers an SMS invite or reports a failure. A tap stores the tapped item
 * in currentItem, which blocks further taps until a chat opens or an event for that number clears
 * it. The three @Subscribe handlers take capability results from the event bus and match them
 * against the list. The activity also listens to PollingMonitor for the progress of a contact
 * capability sweep, keeping totalContacts, checkedContacts and rcsContacts for a header redrawn
 * through runOnUiThread. visible and polling gate those header updates, and onPollingFinished ends
 * the sweep state and reloads the contacts.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.SmsInviteHelper;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;
import com.meldalio.joyn.common.ui.dialogs.ListDialog;
import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.joyn.contacts.contactlist.ContactListLoader;
import com.meldalio.joyn.contacts.contactlist.ui.activities.ContactListActivity;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.polling.PollingMonitor;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.capability.BasicNumberEvent;
import com.meldalio.rcslib.core.capability.CallStateEvent;
import com.meldalio.rcslib.core.capability.RetryRequestEvent;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.ActivityUtils;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class NewChatContactListActivity extends ContactListActivity
        implements ActionMode.Callback, PollingMonitor.PollListener {

    /**
     * The item whose capabilities are awaited after a tap. While it is non-null, list clicks are
     * ignored; openChat, failure and timeout events, or a matching capability result clear it.
     */
    private ContactListItem currentItem;
    /**
     * Set once in onCreate and consumed by the first onResume that shows the dialog.
     */
    private boolean showFirstTimeDialog;
    /**
     * True while the first-time capability sweep is shown; onPollingFinished clears it, and
     * isShown returns it.
     */
    protected boolean visible;
    int totalContacts = 0;
    int checkedContacts = 0;
    int rcsContacts = 0;
    /**
     * Set when the first-time dialog is shown, which forces the collapsed search mode.
     */
    boolean firstTimeCheckRunning = false;
    /**
     * True once a sweep has reported progress; while it is set, onNumbersUpdated leaves
     * totalContacts alone.
     */
    boolean polling;
    PollingMonitor pollingService;
    CapabilityManager capabilityService;
    ContactBlockingManager contactApi;
    MessagingApi messagingApi;
    /**
     * The same instance is submitted to the scheduled executor and removed from it in onPause, so
     * a pending refresh is dropped when the screen goes to the background.
     */
    private Runnable mThread = new CapabilitiesRefresher(this);

    private static Intent createIntent(Context context, boolean checkNewContacts) {
        final Intent intent = new Intent(context, NewChatContactListActivity.class);
        intent.putExtra("checkForNewContacts", checkNewContacts);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance, which then sees the
        // extra through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private void checkForNewContacts(Intent intent) {
        if (intent == null) {
            Timber.d("Unable to check action search for new contacts: Intent is null");
            return;
        }
        if (!intent.getBooleanExtra("checkForNewContacts", false)) {
            Timber.d("Start activity without checking for new contacts");
            return;
        }
        Timber.d("Start activity checking for new contacts");
        // Removing the extra means the same Intent object does not trigger another check if it is
        // examined again.
        intent.removeExtra("checkForNewContacts");
        // Switches polling to its incremental strategy before the refresher runs on the shared
        // scheduled executor.
        pollingService.useIncrementalStrategy();
        RcsApplication.getRcsComponent().getScheduledExecutor().execute(mThread);
    }

    final void onPhoneNumberSelected(PhoneNumber phoneNumber, ContactListItem item) {
        RcsContactInfo info = ContactsApi2.getContactInfo(phoneNumber);
        if (info != null) {
            // Capable contacts map to 1 (registered) or 2 (not registered), and all others to -1.
            // Only -1 is tested, so any RCS-capable number opens the chat at once, registered or
            // not.
            final int registrationState = info.isRcsCapable() ? (info.isRegistered() ? 1 : 2) : -1;
            boolean openActivity = registrationState != -1;
            if (openActivity) {
                openChat(phoneNumber.getNumber());
                return;
            }
        }

        // Without cached RCS info, the chat can still open directly if alternative messaging is on
        // or the contact is a favorite.
        boolean isIpCapable = RcsSettings.getInstance().isAlternativeMessagingAvailable() || item.isFavorite();
        Timber.d("Set contact to update - [%1$s]", item.getContact().getPrimaryNumberString());
        // item and currentItem are the same object, so the highlight ends up equal to
        // !isIpCapable; a highlighted item is what onEventCapabilitiesReceived treats as the
        // pending tap.
        currentItem = item;
        currentItem.setHighlighted(true);
        item.setHighlighted(!isIpCapable);
        notifyListChanged();
        // Capabilities already at hand are replayed through the event handler at once, which may
        // open a chat or an invite before this method returns.
        Capabilities capabilities = capabilityService.getCapabilitiesNowFor(phoneNumber.getNumber());
        if (capabilities != null) {
            CallStateEvent event = new CallStateEvent(phoneNumber, capabilities);
            onEventCapabilitiesReceived(event);
        }
        // When isIpCapable is true, openChat runs here whatever the capability result was.
        if (isIpCapable) {
            openChat(phoneNumber.getNumber());
        }
    }

    public static Intent createCheckContactsIntent(Context context) {
        return createIntent(context, true);
    }

    private boolean isCurrentNumber(PhoneNumber phoneNumber) {
        // True only when a tap is pending and its contact owns this number; the failure and
        // timeout handlers ignore events for any other number.
        return currentItem != null && currentItem.getContact() != null && currentItem.getContact().hasPhone(phoneNumber);
    }

    public static Intent createPlainIntent(Context context) {
        return createIntent(context, false);
    }

    private boolean hasCurrentItem() {
        return currentItem != null;
    }

    @Override
    protected int getSearchMode() {
        //make sure we show collapsed mode when the first time capabilities check is running
        if (firstTimeCheckRunning) {
            return SearchMode.COLLAPSED;
        } else {
            return SearchMode.ICONIFIED;
        }
    }

    @Override
    protected final void onListItemClick(int listItemPosition) {
        // Clicks are swallowed while a capability lookup for an earlier tap is pending.
        if (hasCurrentItem()) {
            return;
        }

        onContactClicked(listItemPosition);
    }

    @Override
    public final void onCountsUpdated(int total, int checked, final int rcs) {
        Timber.d("Polling update [shown=%s]: total contacts=%s | checked contacts=%s | rcs contacts=%s", visible, total, checked, rcs);
        // Stores the sweep counters and marks polling, so later onNumbersUpdated calls no longer
        // overwrite totalContacts.
        totalContacts = total;
        checkedContacts = checked;
        rcsContacts = rcs;
        polling = true;
        updateHeaderIfShown();
    }

    /**
     * Open chat with the specified number
     * @param number the number to open chat for
     */
    protected void openChat(String number) {
        // Clears the pending item first, so its highlight is removed even though the activity then
        // finishes.
        clearCurrentItem();

        Intent intent;
        final String action = getIntent().getAction();
        // Share and forward actions pass the original intent on, so its content reaches the new
        // chat; any other action opens a plain one-to-one chat.
        boolean isShare = Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action) || "telekom.intent.action.forward".equals(action);
        if (isShare) {
            intent = ChatIntents.createShareOne2OneIntent(this, number, getIntent());
        } else {
            intent = ChatIntents.createOne2OneChatIntent(this, number, true);
        }
        startActivity(intent);
        finish();
    }

    protected void onContactClicked(int listItemPosition) {
        // A contact with no phones is ignored, several phones open a chooser, and a single phone
        // goes through number validation before onPhoneNumberSelected.
        final ContactListItem item = adapter.getContact(listItemPosition);

        if (item == null) {
            Timber.e("No item found on position: %1$s", listItemPosition);
            return;
        }

        final Contact contact = item.getContact();

        if (contact == null) {
            return;
        }

        if (contact.getPhoneCount() == 0) {
            return;
        } else if (contact.getPhoneCount() > 1) {
            // more than one phone number, show a dialog and let the user select it
            final ListDialog.Builder builder = new ListDialog.Builder(this)
                    .setTitle(contact.getPreferredName(
                            JoynPreferences.isContactsOrderLastName(getApplicationContext())))
                    .setOnItemClickListener(new NewChatContactItemClickListener(this, contact, item));
            // Each phone becomes a row labelled with its type and number, with its array index as
            // the item id and an IM icon when that number is RCS; NewChatContactItemClickListener
            // handles the row click.
            for (int i = 0; i < contact.getPhones().length; i++) {
                final Contact.Phone phone = contact.getPhones()[i];
                final CharSequence typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                        getResources(), phone.getType(), null);
                int iconResId = 0;
                if (ContactsApi2.isRcs(phone.getNumber())) {
                    iconResId = R.drawable.ic_contact_list_im_indicator;
                }

                String displayName = typeLabel + ": " + phone.getNumber();
                builder.addItem(displayName, i, true, false, iconResId);
            }

            builder.create().show();
        } else {
            final PhoneNumber number = contact.getPrimaryPhoneNumber();

            if (!number.isEmpty()) {
                // A local, non-favorite contact whose number is not global is rejected with a
                // toast instead of starting a lookup.
                if (contact.isLocal() && !item.isFavorite() && !number.isGlobal()) {
                    Toast.makeText(getApplicationContext(), R.string.contact_list_send_message_to_invalid_number, Toast.LENGTH_LONG).show();
                } else {
                    onPhoneNumberSelected(number, item);
                }
            } else {
                // the contact has no primary phone, log a message
                Timber.d("Contact don't have a primary phone. %1$s", contact);
            }
        }
    }

    @Override
    public final void onNumbersUpdated(int total) {
        Timber.d("Contact preparation update [shown=%s && %s]: total contacts=%s", visible, !polling, total);
        // don't update if is polling
        if (visible && !polling) {
            // Preparation counts set the total only while the sweep is shown and before it reports
            // progress; the header update runs either way.
            totalContacts = total;
        }
        updateHeaderIfShown();
    }

    @Override
    public final void onPollingStarted(int total) {
        polling = true;
        Timber.d("Polling has started for %s contacts [shown=%s]", total, visible);
        // Resets the checked and RCS counts to zero with the new total; onCountsUpdated sets
        // polling again.
        onCountsUpdated(total, 0, 0);
    }

    protected final void clearCurrentItem() {
        // Does nothing when no tap is pending.
        if (currentItem != null) {
            currentItem.setHighlighted(false);
            currentItem = null;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // Action-mode items reuse the options-menu handling; the mode closes only when the item
        // was handled.
        if (onOptionsItemSelected(menuItem.getItemId())) {
            mode.finish();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The modal exit animation is set after super so that it applies to the finishing
        // activity.
        getActivity().overridePendingTransition(
                R.anim.modal_out_back, R.anim.modal_out_front);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before the listener registration below, which uses pollingService.
        RcsApplication.getRcsComponent().inject(this);

        // The sweep counts as visible only when the "first_time_cap_check" preference is set. The
        // first-time dialog also needs the first-run flag (default true) and an activated service.
        visible = JoynPreferences.getBooleanPref(getApplicationContext(), "first_time_cap_check", false);
        showFirstTimeDialog = visible
                && JoynPreferences.getBooleanPref(getApplicationContext(), "first_time_running_app", true)
                && RcsSettings.getInstance().isServiceActivated();

        // Register Polling Listeners
        polling = false;
        Timber.d("Registering a capabilities polling listener");
        pollingService.addListener(this);
        // Seeds the header total from the numbers already registered with the poller, before any
        // progress callback.
        totalContacts = pollingService.getRegisteredCount();

        refreshUi();
        EventBusUtils.registerSubscriber(this);
        // Handles an incoming check request after the listener and event bus registration are in
        // place.
        checkForNewContacts(getIntent());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public Loader<List<ContactListItem>> onCreateLoader(int id, Bundle args) {
        if (R.id.loader_activity_contact_list == id) {
            // This list is loaded from chat history rather than from the full address book.
            return ContactListLoader.forChatHistory(this);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregister Polling Listeners
        if (pollingService != null) {
            // Unregisters the polling listener only if injection supplied a service.
            pollingService.removeListener(this);
        }

        EventBusUtils.unregisterSubscriber(this);

        super.onDestroy();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        invalidateOptionsMenu();
    }

    /**
     * Capabilities has failed
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCapabilitiesFailed(BasicNumberEvent event) {

        Timber.i("Check capabilities has failed for [%1$s]", event.number);

        if (isCurrentNumber(event.number)) {
            // Only show failed if it's the correct number
            clearCurrentItem();
            Toast.makeText(this, R.string.check_capabilities_failed, Toast.LENGTH_LONG).show();
            notifyListChanged();
        }
    }

    /**
     * Capabilities has been received
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCapabilitiesReceived(CallStateEvent event) {
        // MAIN thread mode: this runs on the main thread; list refreshes are posted through
        // runOnUiThread.
        if (!event.number.isValid()) {
            Timber.d("Unable to update contact capabilities: invalid phone number [%1$s]", event.number);
            return;
        }
        // An event is dropped when its number is invalid, has no contact info, or matches no list
        // item.
        final RcsContactInfo info = ContactsApi2.getContactInfo(event.number);
        if (info == null) {
            Timber.d("Unable to update contact capabilities: contact info not found [%1$s]", event.number);
            return;
        }
        final Set<ContactListItem> matchingNumbers = getContactsForNumber(event.number);
        if (matchingNumbers.size() == 0) {
            Timber.d("Unable to update contact capabilities: unknown phone number [%1$s]", event.number);
            return;
        }
        // Holds the contact id of the tapped item if this result answers it, and stays -1
        // otherwise; only a value above zero triggers the follow-up below.
        long numberCapabilitiesGatheredId = -1;
        int numberCapabilitiesGathered = 0;
        for (ContactListItem contactItem : matchingNumbers) {
            Contact contact = contactItem.getContact();
            if (contact == null) {
                Timber.d("UpdateContactCapabilities - unknown contact: %1$s", event.number);
                continue;
            }
            // A multi-phone contact is updated only if one of its phones equals the event number.
            if (contact.getPhoneCount() > 1) {
                boolean found = false;
                for (Contact.Phone p : contact.getPhones()) {
                    if (PhoneNumber.areSameNumbers(event.number, p.getNumber())) {
                        found = true;
                    }
                }
                if (!found) {
                    Timber.d("UpdateContactCapabilities - contact with multiple phones: %1$s", contact);
                    continue;
                }
            } else if (contact.getPhoneCount() <= 0) {
                Timber.d("UpdateContactCapabilities - contact without phone numbers: %1$s", contact);
                continue;
            }
            // Updates an item that is the pending tap, is not yet marked IP-capable, or is
            // reported as non-RCS; an already capable item with an RCS result is left as it is.
            if (contactItem.isHighlighted() || !contactItem.isIpCapable() || !info.isRcsContact()) {
                // remember id (for immediate chat)
                if (hasCurrentItem() && contactItem.isHighlighted()) {
                    numberCapabilitiesGatheredId = contact.getId();
                    clearCurrentItem();
                }
                // IP capability only turns on, never off, so a non-RCS result leaves an item
                // already marked capable unchanged.
                contactItem.setIpCapable(contactItem.isIpCapable() || info.isRcsContact());
                numberCapabilitiesGathered++;
            }
        }

        if (numberCapabilitiesGathered > 0) {
            // One list refresh covers all the updated items.
            runOnUiThread(new NewChatContactListRefresher(this));
        }

        // Follow-up for the tapped contact: an RCS result opens the chat. Otherwise an SMS invite
        // is shown only when checkAndRequestPermissions returns true for READ_SMS and alternative
        // messaging is off. For example, a tapped contact with id 42 and a non-RCS result leads to
        // the invite.
        if (numberCapabilitiesGatheredId > 0) {
            if (info.isRcsContact()) {
                openChat(info.getPhoneNumber().getNumber());
            } else if (checkAndRequestPermissions(1, Manifest.permission.READ_SMS)
                    && !RcsSettings.getInstance().isAlternativeMessagingAvailable()) {

                SmsInviteHelper.showContactInvite(this, contactsApi.getContact(numberCapabilitiesGatheredId),
                        info.getPhoneNumber().getNumber());
            }
        }
    }

    /**
     * Capabilities has Timeout
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCapabilitiesTimeout(RetryRequestEvent response) {
        Timber.i("Check capabilities timeout for [%1$s]", response.number);
        if (isCurrentNumber(response.number)) {
            // Only show failed if it's the correct number
            clearCurrentItem();
            Toast.makeText(this, R.string.check_capabilities_timeout, Toast.LENGTH_LONG).show();
            notifyListChanged();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance checks the new intent's extra here.
        checkForNewContacts(intent);
    }

    @Override
    public boolean onOptionsItemSelected(int menuId) {
        // first check custom options
        if (menuId == R.id.menu_item_group_chat_start) {
            // Switches to the group-chat picker and closes this screen; the keyboard is hidden
            // first.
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
        // Drops a pending CapabilitiesRefresher run so it does not execute while the screen is in
        // the background.
        RcsApplication.getRcsComponent().getScheduledExecutor().remove(mThread);
        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // check if polling has finished in the meantime
        if (visible) {
            // Catches up on a sweep that may have finished or progressed while the screen was
            // paused.
            if (pollingService != null && pollingService.isActive()) {
                Timber.d("Updating progress header");
                int matchedCount = pollingService.getMatchedCount();
                // A sweep counts as done when every registered contact is matched, for example
                // total 120 and matched 120; a zero total never counts.
                if ((totalContacts > 0) && (totalContacts == matchedCount)) {
                    onPollingFinished();
                } else {
                    // Otherwise the RCS counter is taken from the poller's unmatched count before
                    // the header is redrawn.
                    rcsContacts = pollingService.getUnmatchedCount();
                    updateHeaderIfShown();
                }
            }
            if (showFirstTimeDialog) {
                Timber.v("Show info dialog about first time capabilities' check");
                firstTimeCheckRunning = true;
                // The flags are cleared before showing, so a later resume does not show the dialog
                // again.
                showFirstTimeDialog = false;
                JoynPreferences.clearFirstTimeRunning(this);

                new InfoDialog.Builder(this)
                        .setTitleResId(R.string.contact_list_first_time_cap_check_dialog_title)
                        .setMessageResId(R.string.contact_list_first_time_cap_check_dialog_subtitle)
                        .setButtonLabelRes(R.string.contact_list_first_time_cap_check_dialog_button)
                        .setListener(new NewChatContactDialogListener(this))
                        .create()
                        .show();
            }
        }
    }

    protected final boolean updateHeaderIfShown() {
        // Posts the title update only while the sweep is shown; the return value tells whether it
        // was posted.
        if (isShown()) {
            runOnUiThread(new NewChatContactListTitleUpdater(this));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onPollingFinished() {
        Timber.d("Polling has finished");
        // Stops the poller and clears every sweep flag, so header updates and total overwrites
        // stop after this.
        pollingService.onStop();
        visible = false;
        polling = false;
        // reset first time check
        showFirstTimeDialog = false;
        JoynPreferences.clearFirstTimeRunning(this);
        // refreshUi resets the title, and reloadContacts refreshes the list with the new
        // capability data.
        refreshUi();
        reloadContacts();
    }

    protected void refreshUi() {
        // Posted through runOnUiThread so it runs on the main thread whichever thread calls it.
        runOnUiThread(new NewChatContactListTitleResetter(this));
    }

    protected boolean isShown() {
        // Protected, so a subclass can change when the header updates.
        return visible;
    }
}
