/*
 * Lets the user pick group chat participants from a contact list, either to start a new group chat
 * or to add members to an existing one. The intent extras carry the existing buddies, any
 * preselected new participants and a subject. Each time the list is updated, those numbers are
 * pushed through selectNumbers into the participants widget, and the buddies switch the screen
 * into extending mode. Row clicks add a number, asking which one when a contact has several. A row
 * leaves the list once all its phones are recorded in its search tokens, and removing a
 * participant from the widget undoes this. startChat then opens a one-to-one chat, offers to
 * unblock blocked numbers, or passes existing and new numbers on to the subject screen.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewStub;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.common.ui.dialogs.ListDialog;
import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.joyn.contacts.contactlist.ContactListLoader;
import com.meldalio.joyn.contacts.contactlist.ui.activities.ContactListActivity;
import com.meldalio.joyn.contacts.contactlist.ui.adapters.ContactListAdapter;
import com.meldalio.joyn.contacts.contactlist.ui.adapters.SortedContactListAdapter;
import com.meldalio.joyn.messaging.chat.ui.widget.GroupChatParticipantsView;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.StringUtils2;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Contact list for selecting the participants of a group chat.
 * <br/>
 * <br/>
 * This activity can be launched in two ways: in a fresh version to select the
 * first participants of a new group chat or with already selected
 * participants to extend an existing one. Already selected participants are
 * marked as "existing" ones.
 */

public class NewGroupChatContactListActivity extends NewChatContactListActivity
        implements GroupChatParticipantsView.OnParticipantRemovedListener {

    /**
     * Maximum number of participants that can be selected
     */
    protected int maxParticipants;

    /**
     * Set only in updateList when the intent carries buddies. It changes the click checks, the
     * header string and whether a single participant opens a one-to-one chat.
     */
    private boolean extendingGroupChat = false;

    /** Group chat participants UI. */
    protected GroupChatParticipantsView participantsWidget;

    /** Blocks chat starting while set. */
    boolean startBlocked = false;

    /**
     * Its height, halved, caps the participants widget in onCreateOptionsMenu; before layout
     * getHeight returns 0.
     */
    @BindView(R.id.contact_list_container)
    LinearLayout contactsListContainer;

    /**
     * Inflated once in onCreate to host the participants widget; a ViewStub can only be inflated
     * once.
     */
    @BindView(R.id.contact_list_gc_participants_area)
    ViewStub stub;

    /**
     * Create intent for a group chat with the given participants and subject
     */
    public static Intent newIntent(final Context context, final String[] buddies, final String[] newParticipants, final String subject) {
        // The subject passed here is read back in openSubjectScreen and forwarded to the subject
        // screen when it is not blank.
        return buildIntent(context, buddies, newParticipants, subject);
    }

    /**
     * Create intent for adding members to an existing group chat
     * 
     * @param context
     * @param buddies current participants of the group chat
     * @return
     */
    public static Intent newIntentForBuddies(final Context context, final String[] buddies) {
        // No new participants or subject are set, so updateList only selects the buddies as
        // existing participants.
        return buildIntent(context, buddies, null, null);
    }

    /**
     * build intent
     * 
     * @param context
     * @param buddies
     * @return
     */
    private static Intent buildIntent(final Context context, final String[] buddies, final String[] newParticipants, final String subject) {
        final Intent intent = new Intent(context, NewGroupChatContactListActivity.class);
        // These three extra keys must match the ones read in updateList and openSubjectScreen.
        intent.putExtra("groupChatBuddies", buddies);
        intent.putExtra("groupChatNewParticipants", newParticipants);
        intent.putExtra("groupChatSubject", subject);
        // With CLEAR_TOP plus SINGLE_TOP, an instance already in the task is brought forward and
        // the activities above it are cleared, instead of a second picker being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    /**
     * Creates intent with empty chat bundle
     * 
     * @param context
     * @return
     */
    public static Intent newIntentDefault(final Context context) {
        return buildIntent(context, null, null, null);
    }

    /**
     * Shows unblock dialog
     */
    private void showUnblockDialog() {

        // Shown by startChat when a selected number is blocked; the buttons are handled by
        // NewGroupChatDialogListener, which is given this activity.
        new ConfirmDialog.Builder(this).setTitle(R.string.unblock_selected_contacts_dialog_title).setSubtitle(R.string.unblock_selected_contacts_dialog_subtitle)
                .setButtonOneText(R.string.unblock_contact_dialog_confirm).setButtonTwoText(R.string.unblock_contact_dialog_cancel)
                .setListener(new NewGroupChatDialogListener(this)).create().show();
    }

    private void showMaxParticipantsWarning() {
        // Also used when showPermissionsDenied reports the participant limit is reached, both on
        // click and after the intent numbers are applied.
        Snackbar.make(findViewById(R.id.contact_list_layout), getString(R.string.contact_list_group_chat_max_participants), Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected final int getSearchMode() {
        return ContactListActivity.SearchMode.INLINE;
    }

    @Override
    public final void onParticipantRemoved(final Contact contact, int remainingParticipants) {
        ContactListItem listItem = new ContactListItem(contact, true);

        if (containsContact(listItem)) {
            for (ContactListItem item : adapter.getAllContacts()) {
                if (item.equals(listItem)) {
                    listItem = item;
                    break;
                }
            }
            List<String> participants = participantsWidget.getAllNumbers();
            for (Contact.Phone phone : getPhones(listItem.getContact())) {
                if (!participants.contains(phone.getNumber().toString())) {
                    listItem.getSearchTokens().remove(phone.getNumber().toString());
                }
            }
        } else {
            addContact(listItem);
        }

        // Hides the widget when the last participant is gone.
        if (remainingParticipants == 0) {
            participantsWidget.hide();
        } 
        // Collapsing search shows the full list again, and invalidating the menu lets
        // onPrepareOptionsMenu disable the new-chat action at zero participants.
        searchMenuItem.collapseActionView();
        invalidateOptionsMenu();
        refreshUi();
    }

    /**
     * Opens subject screen
     */
    protected void openSubjectScreen(String[] participants, String[] newParticipaants) {
        // Calling finish afterwards keeps back navigation from returning to this picker.
        String chatSubject = getIntent().getStringExtra("groupChatSubject");

        if (StringUtils2.isBlank(chatSubject)) {
            startActivity(GroupChatSubjectActivity.createIntent(this, participants, newParticipaants));
        } else {
            startActivity(GroupChatSubjectActivity.createIntent(this, participants, newParticipaants, chatSubject));
        }

        finish();
    }

    /**
     * Gets phones
     */
    protected Contact.Phone[] getPhones(Contact contact) {
        // Every phone count and row removal decision in this class goes through this hook;
        // SendToActivity overrides it to use all of a contact's phones.
        return ContactsApi2.getRcsPhones(contact);
    }

    @Override
    protected final void onContactClicked(int adapterIndex) {

        setInputModeNone();

        // Despite the name, this is the participant limit check; the click is refused with a
        // warning.
        if (showPermissionsDenied()) {
            showMaxParticipantsWarning();
            return;
        }

        ContactListItem contactListItem = adapter.getContact(adapterIndex);
        if (contactListItem == null) {
            Timber.e("No item found on position: %1$s", adapterIndex);
            return;
        }

        if (contactListItem.isPinned()) {
            Timber.d("Contact is disabled, no click allowed.");
            return;
        }

        Contact contact = contactListItem.getContact();

        if (contact == null || contact.getPhoneCount() == 0) {
            Timber.e("No contact with phone numbers available for this list entry");
            return;
        }

        Contact.Phone[] rcsCapablePhones = getPhones(contact);

        // Only the new-chat path rejects a null or empty phone array here.
        if (!extendingGroupChat) {
            if (rcsCapablePhones == null || rcsCapablePhones.length == 0) {
                Timber.w("No RCS enabled phone number available for the selected contact \"%1$s\"", contact.getDisplayName());
                return;
            }

            // The chosen number is handled later by NewGroupChatPhoneClickListener, so this method
            // stops here.
            if (rcsCapablePhones.length > 1) {
                showPhoneSelectionDialog(contactListItem, contact, rcsCapablePhones);
                return;
            }
        } else {
            if (contactListItem.isPinned()) {
                return;
            }

            if (rcsCapablePhones != null && rcsCapablePhones.length > 1) {
                showPhoneSelectionDialog(contactListItem, contact, rcsCapablePhones);
                return;
            }
        }

        ArrayList<PhoneNumber> rcsEnabledNumbers = new ArrayList<>();
        final Contact.Phone[] phones = getPhones(contact);
        if (CollectionUtils.isNotEmpty(phones)) {
            for (Contact.Phone phone : phones) {
                rcsEnabledNumbers.add(phone.getNumber());
            }
        }

        if (rcsEnabledNumbers.isEmpty()) {
            Timber.w("No RCS enabled phone number available for the selected contact \"%1$s\"", contact.getDisplayName());
            return;
        }

        // Only reached with exactly one phone, so the first entry is the only number.
        PhoneNumber phoneNumber = rcsEnabledNumbers.get(0);

        // The token must be added before onPhoneNumberSelected, which compares tokens against
        // phones to decide whether to remove the row. Example: a contact with one number gets that
        // token, every phone is covered, and the row leaves the list.
        contactListItem.getSearchTokens().add(phoneNumber.toString());
        onPhoneNumberSelected(contactListItem, phoneNumber);
        refreshUi();

    }

    /**
     * Each phone becomes one item labelled with Android's localized phone type, such as "Mobile: "
     * followed by the number. The index i is the item id; the click listener holds the same array.
     * Both flags passed to addItem come from whether the widget already has that number.
     */
    private void showPhoneSelectionDialog(final ContactListItem contactListItem, final Contact contact, final Contact.Phone[] rcsCapablePhones) {

        Timber.d("Contact with multiple phone numbers: display selection dialog");

        // The name order follows the last-name preference.
        String contactDisplayName = contact.getPreferredName(JoynPreferences.isContactsOrderLastName(getApplicationContext()));
        ListDialog.Builder dialogBuilder = new ListDialog.Builder(this).setTitle(contactDisplayName)
                .setOnItemClickListener(new NewGroupChatPhoneClickListener(this, rcsCapablePhones, contactListItem));

        for (int i = 0; i < rcsCapablePhones.length; i++) {
            Contact.Phone currentPhone = rcsCapablePhones[i];
            String typeLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), currentPhone.getType(), null);
            boolean isEnabled = participantsWidget.containsNumber(currentPhone.getNumber().toString());
            dialogBuilder.addItem(typeLabel + ": " + currentPhone.getNumber(), i, !isEnabled, isEnabled, R.drawable.ic_contact_list_im_indicator);
        }

        dialogBuilder.create().show();
    }

    /**
     * Adds the number as a new participant, then removes the row once every phone from getPhones
     * appears in the item's search tokens. Example: phones A and B with tokens {A} keep the row;
     * after B is chosen the tokens are {A, B}, so the row is removed and search is collapsed.
     */
    final void onPhoneNumberSelected(ContactListItem clickedContact, PhoneNumber selectedNumber) {
        participantsWidget.addNewParticipant(clickedContact.getContact(), clickedContact.getDisplayName(), selectedNumber);
        invalidateOptionsMenu();

        // remove the contact from the list once all of its numbers are selected
        boolean canRemove = true;
        Contact.Phone[] phones = getPhones(clickedContact.getContact());
        for (Contact.Phone phone : phones) {
            if (!clickedContact.getSearchTokens().contains(phone.getNumber().toString())) {
                canRemove = false;
                break;
            }
        }

        if (canRemove) {
            removeContact(clickedContact);
            searchMenuItem.collapseActionView();
        }

    }

    /**
     * Unblocks all blocked participants and starts the chat
     */
    static void unblockSelectedAndStartChat(NewGroupChatContactListActivity activity) {
        // Every blocked number in the widget is unblocked first. startChat checks blocking again,
        // so it only proceeds past the dialog once these numbers are no longer reported as
        // blocked.
        for (String number : activity.participantsWidget.getAllNumbers()) {
            if (ContactBlockingManager.isBlocked(PhoneNumber.parse(number))) {
                activity.contactApi.unblockNumber(number);
            }
        }
        activity.startChat();
    }

    /**
     * Updates participant
     */
    private void updateParticipant(final Contact contact, final String displayName, final PhoneNumber number, final boolean alreadyAdded) {
        // Existing participants are the ones returned by getExistingNumbers in startChat; new ones
        // are returned by getNewNumbers.
        if (alreadyAdded) {
            participantsWidget.addExistingParticipant(contact, displayName, number);
        } else {
            participantsWidget.addNewParticipant(contact, displayName, number);
        }
    }

    /**
     * Select numbers
     */
    private void selectNumbers(final String[] numbers, final boolean alreadyAdded) {
        // A null or empty array does nothing, so a missing intent extra is harmless.
        if (numbers == null || numbers.length <= 0) {
            return;
        }

        // The HashSet drops duplicate parsed numbers; for example ["A", "A"] is handled once.
        final Collection<PhoneNumber> parsedNumbers = new HashSet<PhoneNumber>(PhoneNumbers.toPhoneNumberList(numbers));

        for (PhoneNumber phoneNumber : parsedNumbers) {
            // This cast assumes getContactsForNumber returns a HashSet. For each matching row,
            // every phone equal to the input number is recorded once as a token and sent to the
            // widget. The row is removed when its tokens cover all of its phones.
            HashSet<ContactListItem> contactList = (HashSet<ContactListItem>) getContactsForNumber(phoneNumber);
            if (!CollectionUtils.isEmpty(contactList)) {
                for (ContactListItem contactInList : contactList) {
                    Contact.Phone[] phones = getPhones(contactInList.getContact());

                    if (!CollectionUtils.isEmpty(phones)) {
                        List<String> phoneNumbers = new ArrayList<>(phones.length);
                        for (Contact.Phone phone : phones) {
                            phoneNumbers.add(phone.getNumber().toString());
                            if (PhoneNumber.areSameNumbers(phoneNumber, phone.getNumber())) {
                                if (!contactInList.getSearchTokens().contains(phone.getNumber().toString())) {
                                    contactInList.getSearchTokens().add(phone.getNumber().toString());
                                }
                                updateParticipant(contactInList.getContact(), contactInList.getDisplayName(), phoneNumber, alreadyAdded);
                            }
                        }

                        if (contactInList.getSearchTokens().containsAll(phoneNumbers)) {
                            removeContact(contactInList);
                        }
                    }

                }
            } else {
                // A number with no row in the list becomes a contact built from the number alone,
                // with the number shown as its name.
                Contact contact = Contact.createFromNumber(phoneNumber.getNumber(), phoneNumber);
                updateParticipant(contact, phoneNumber.getNumber(), phoneNumber, alreadyAdded);
            }

        }
        refreshUi();
    }

    /**
     * Deselects every selected list entry that has a blocked number
     */
    static void deselectBlockedContacts(NewGroupChatContactListActivity activity) {
        // Collects the checked rows first, then unchecks each one that has any blocked number
        // among its search tokens. Finally it notifies the list so the changes are redrawn.
        List<ContactListItem> selectedItems = new ArrayList<>(0);
        if (activity.adapter.getCount() > 0) {
            for (ContactListItem item : activity.adapter.getAllContacts()) {
                if (item.isChecked()) {
                    selectedItems.add(item);
                }
            }
        }
        for (ContactListItem item : selectedItems) {
            if (CollectionUtils.isNotEmpty(item.getSearchTokens())) {
                for (String number : item.getSearchTokens()) {
                    if (ContactBlockingManager.isBlocked(PhoneNumber.parse(number))) {
                        item.setChecked(false);
                        break;
                    }
                }
            }
        }
        activity.notifyListChanged();
    }

    @Override
    protected final void updateList() {

        // The base list refresh runs first, so the rows exist before the intent numbers are
        // matched against them.
        super.updateList();

        invalidateOptionsMenu();

        String[] buddies = getIntent().getStringArrayExtra("groupChatBuddies");
        if (buddies != null && buddies.length > 0) {
            // Extending mode must be set before any later click, since onContactClicked and
            // startChat branch on it.
            extendingGroupChat = true;
            selectNumbers(buddies, true);
        }
        String[] newParticipants = getIntent().getStringArrayExtra("groupChatNewParticipants");
        selectNumbers(newParticipants, false);
        // A preselection that already reaches the limit warns the user right away.
        if (showPermissionsDenied()) {
            showMaxParticipantsWarning();
        }
    }

    @Override
    protected ContactListAdapter createAdapter() {
        return new SortedContactListAdapter(this, true);
    }

    @Override
    public final void notifyListChanged() {
        refreshUi();
        super.notifyListChanged();
    }

    /**
     * Whether the maximum number of participants is reached
     * 
     * @return
     */
    protected boolean showPermissionsDenied() {
        // True when the widget holds at least maxParticipants. For example, with a limit of 10 and
        // 10 selected, further clicks are refused.
        return participantsWidget.getParticipantCount() >= maxParticipants;
    }

    /**
     * Header string id
     * 
     * @return
     */
    protected int showContent() {
        // The header depends on whether an existing chat is being extended.
        if (extendingGroupChat) {
            return R.string.contact_list_extend_group_chat_header;
        } else {
            return R.string.contact_list_group_chat_header;
        }
    }

    /**
     * Get participants title id
     * 
     * @return
     */
    protected int getParticipantsTitleId() {
        return R.string.contact_list_group_chat_participants;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before the stub is inflated.
        ButterKnife.bind(this);
        maxParticipants = MessagingApi.getMaxGroupParticipants();
        // This activity is the widget's removal listener, so onParticipantRemoved receives
        // removals.
        participantsWidget = new GroupChatParticipantsView(stub.inflate(), this);

        adapter.setShowSendMessageEntry(false);

        invalidateOptionsMenu();
    }

    @Override
    public Loader<List<ContactListItem>> onCreateLoader(int id, Bundle args) {
        // The contact list loader is served from the RCS source; other ids go to the base class.
        if (R.id.loader_activity_contact_list == id) {
            return ContactListLoader.forRcs(this);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        inflateMenu(R.menu.menu_contact_list_group_chat, menu);
        searchMenuItem = menu.findItem(R.id.menu_item_search);
        if (searchMenuItem != null) {
            setupSearchMenu();
        }

        // The widget is capped at half the list container's height, and its height is recalculated
        // when participants already exist.
        participantsWidget.setMaxHeight(contactsListContainer.getHeight() / 2);
        if (participantsWidget.getParticipantCount() > 0) {
            participantsWidget.recalculateHeight();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The adapter is released before the base teardown.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_item_new_chat:
            startChat();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem createGroupChatAction = menu.findItem(R.id.menu_item_new_chat);
        if (participantsWidget.getParticipantCount() > 0) {
            // The action is enabled only with at least one participant. Alpha 255 is full opacity,
            // and 127 is about half, which makes the icon look disabled.
            createGroupChatAction.setEnabled(true);
            createGroupChatAction.getIcon().setAlpha(255);
        } else {
            createGroupChatAction.setEnabled(false);
            createGroupChatAction.getIcon().setAlpha(127);
        }
        return true;
    }

    @Override
    protected final void refreshUi() {
        // Posting through runOnUiThread lets refreshUi be called from any thread.
        runOnUiThread(new NewGroupChatTitleUpdater(this));
    }

    @Override
    protected final boolean isShown() {
        // Reports not shown while startBlocked is set.
        return super.isShown() && !startBlocked;
    }

    /**
     * Checks buddies, extend members or open subject screen of current
     * group-chat with new participants
     */
    protected final void startChat() {
        if (participantsWidget.getParticipantCount() == 0) {
            Timber.e("Unable to start chat: no contacts selected");
            return;
        }

        if (participantsWidget.getParticipantCount() == 1 && !extendingGroupChat) {
            Contact contact = participantsWidget.getFirstContact();
            if (contact == null) {
                Timber.e("No contact info available for this list entry");
                return;
            }
            String rcsEnabledNumber = participantsWidget.getFirstNumber();
            if (StringUtils2.isBlank(rcsEnabledNumber)) {
                Timber.w("No RCS enabled phone number available for the selected contact \"%1$s\"", contact.getDisplayName());
                return;
            }
            if (ContactBlockingManager.isBlocked(PhoneNumber.parse(rcsEnabledNumber))) {
                // show unblock dialog
                showUnblockDialog();
                return;
            }
            openChat(rcsEnabledNumber);
        } else {
            if (!participantsWidget.hasNewParticipants()) {
                finish();
                return;
            }
            for (String number : participantsWidget.getAllNumbers()) {
                if (ContactBlockingManager.isBlocked(PhoneNumber.parse(number))) {
                    // show unblock dialog
                    showUnblockDialog();
                    return;
                }
            }

            openSubjectScreen(participantsWidget.getExistingNumbers(), participantsWidget.getNewNumbers());
        }
    }
}
