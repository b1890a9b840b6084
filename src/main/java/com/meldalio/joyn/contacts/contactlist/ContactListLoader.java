/*
 * Loads a sorted list of ContactListItem in the background from one of five sources, chosen by a
 * static factory: the address book, RCS contacts, contacts that take IP voice or video calls, or
 * the address book plus chat history numbers. Dependencies are injected in the constructor, and
 * every start forces a fresh load. loadInBackground starts the contact manager if needed, builds
 * the list for the loader's type and sorts it. In the address book, RCS and IP call lists, items
 * whose number is blocked are marked matched.
 */
package com.meldalio.joyn.contacts.contactlist;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import timber.log.Timber;

public final class ContactListLoader extends AsyncTaskLoader {

    /**
     * The application component's inject call in the constructor fills in these fields.
     */
    ContactBlockingManager contactsApi;
    ContactsApi2 contactManager;
    MessagingApi3 chatHistory;

    /**
     * Fixed at construction by the static factory; selects the branch taken in loadInBackground.
     */
    private LoaderType type;

    enum LoaderType {
        AddressBook,
        Rcs,
        ChatHistory,
        IpVoiceCall,
        IpVideoCall;
    }

    private ContactListLoader(Context context, LoaderType type) {
        super(context);
        // Injection has to come before any load, because loadInBackground uses the injected
        // contact manager.
        RcsApplication.getRcsComponent().inject(this);
        this.type = type;

    }

    /**
     * Load all contacts from address book.
     */
    public static ContactListLoader forAddressBook(Context context) {
        return new ContactListLoader(context, LoaderType.AddressBook);
    }

    /**
     * Load all contacts which supports IP Call.
     * 
     * @param isVideo video call if true and voice call - if false.
     */
    public static ContactListLoader forIpCall(Context context, boolean isVideo) {
        return new ContactListLoader(context, isVideo ? LoaderType.IpVideoCall : LoaderType.IpVoiceCall);
    }

    /**
     * Every address book contact becomes one item. IP capability comes from the manager, and only
     * the primary number is checked against the blocked list.
     */
    private List<ContactListItem> loadAddressBook() {
        Timber.d("Load address book contacts list");
        HashSet<Contact> contacts = contactManager.getAddressBookContacts();
        List<String> blockedNumbers = Arrays.asList(ContactBlockingManager.getBlockedContacts());
        List<ContactListItem> list = new ArrayList<ContactListItem>();
        for (Contact contact : contacts) {
            boolean isIpCapable = contactManager.isIpCapable(contact);
            ContactListItem item = new ContactListItem(contact, isIpCapable);
            applyDisplayName(item);
            if (blockedNumbers.contains(contact.getPrimaryNumberString())) {
                item.markMatched();
            }
            list.add(item);
        }
        Timber.d("Loaded address book contacts: %1$s", list.size());
        return list;
    }

    /**
     * Keeps only contacts with at least one phone whose RCS capabilities support the requested
     * call kind, and limits their phones to those. For example, take a contact whose phone A
     * supports video and whose phone B supports only voice. Loaded for video it keeps only A;
     * loaded for voice it keeps only B.
     */
    private List<ContactListItem> loadIpCallContacts(boolean isVideo) {
        Timber.d("Load address book IpCall contacts list");
        HashSet<Contact> contacts = contactManager.getRcsContacts();
        final Set<String> blockedNumbers =
            new HashSet<String>(Arrays.asList(ContactBlockingManager.getBlockedContacts()));
        List<ContactListItem> list = new ArrayList<ContactListItem>();
        PhoneNumber phoneNumber;
        for (Contact contact : contacts) {
            ContactListItem item = new ContactListItem(contact, true);
            applyDisplayName(item);
            Contact.Phone[] phones = ContactsApi2.getPhones(contact);
            HashSet<Contact.Phone> filteredPhones = new HashSet<Contact.Phone>();
            for (Contact.Phone phone : phones) {
                String phoneNumberString = phone.getNumber().toString();
                phoneNumber = PhoneNumber.parse(phoneNumberString);
                RcsContactInfo contactInfo = ContactsApi2.getRcsContactInfo(phoneNumber);
                if (contactInfo != null
                        && ((isVideo && contactInfo.getCapabilities().isIPVideoCallSupported()) || (!isVideo && contactInfo
                                .getCapabilities().isIPVoiceCallSupported()))) {
                    filteredPhones.add(phone);
                }
                // Any phone can mark the item matched, even one the capability check drops; the
                // match uses the number's exact string.
                if (blockedNumbers.contains(phoneNumberString)) {
                    item.markMatched();
                }
            }
            // Contacts with no qualifying phone are left out, even when they are marked matched.
            if (!filteredPhones.isEmpty()) {
                contact.setPhones(filteredPhones);
                list.add(item);
            }
        }
        Timber.d("Loaded IpCall contacts: %1$s", list.size());
        return list;
    }

    private void applyDisplayName(ContactListItem item) {
        if (item.getContact() != null) {
            // Picks the contact's preferred name form from the name-order preference, which is
            // read again for every item.
            boolean isContactsOrderLastName = JoynPreferences.isContactsOrderLastName(getContext());
            item.setDisplayName(item.getContact().getPreferredName(isContactsOrderLastName));
        }

    }

    /**
     * Load all RCS contacts.
     */
    public static ContactListLoader forRcs(Context context) {
        return new ContactListLoader(context, LoaderType.Rcs);
    }

    /**
     * Starts from the full address book list. For each history number where hasContact is false,
     * it appends one favorite item labelled with the localized unknown-contact string.
     */
    private List<ContactListItem> loadChatHistory() {
        Timber.d("Load chat history contacts list");
        List<ContactListItem> list = loadAddressBook();

        List<PhoneNumber> convergentContacts = chatHistory.getConvergentContacts();
        // A null or empty history returns the address book list unchanged.
        if (CollectionUtils.isEmpty(convergentContacts)) {
            Timber.d("Unable to add history contacts to list: history is empty.");
            return list;
        }

        for (PhoneNumber phoneNumber : convergentContacts) {

            if (!contactManager.hasContact(phoneNumber)) {
                Contact contact = contactManager.getContact(phoneNumber);
                boolean ipCapable = false;

                // If getContact returns a contact, the item is IP capable when that contact is IP
                // capable or has RCS info. The item still shows the unknown label and the raw
                // number, not that contact.
                if (contact != null) {
                    boolean isIp = contactManager.isIpCapable(contact);
                    boolean isRcs = ContactsApi2.getContactRcsInfo(contact) != null;
                    ipCapable = isIp || isRcs;
                } else {
                    // Without a contact, only valid numbers are added, and they are marked not IP
                    // capable.
                    if (!phoneNumber.isValid()) {
                        // if number is not valid - skip adding it
                        continue;
                    }
                }

                String i18nName = getContext().getResources().getString(R.string.contact_list_unknown_contact);
                ContactListItem item = ContactListItem.fromNames(i18nName, phoneNumber.getNumber(), ipCapable, true);
                item.setDisplayName(i18nName);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Load address book contacts and numbers from chat history.
     */
    public static ContactListLoader forChatHistory(Context context) {
        return new ContactListLoader(context, LoaderType.ChatHistory);

    }

    /**
     * Always forces a load, so every start reruns the full query rather than reusing an earlier
     * result.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        Timber.v("Load contacts {type: %s: isManagerStarted: %s}", type, contactManager.isStarted());
        // The manager has to be started before its contact queries run.
        if (!contactManager.isStarted()) {
            contactManager.start();
        }

        List<ContactListItem> list;
        switch (type) {
        case AddressBook:
            list = loadAddressBook();
            break;
        // Works like the address book branch but covers only RCS contacts, and marks each of them
        // IP capable.
        case Rcs:
            Timber.d("Load address book RCS contacts list");
            HashSet<Contact> contacts = contactManager.getRcsContacts();
            List<String> blockedNumbers = Arrays.asList(ContactBlockingManager.getBlockedContacts());
            list = new ArrayList<ContactListItem>();
            for (Contact contact : contacts) {
                ContactListItem item = new ContactListItem(contact, true);
                applyDisplayName(item);
                if (blockedNumbers.contains(contact.getPrimaryNumberString())) {
                    item.markMatched();
                }
                list.add(item);
            }
            Timber.d("Loaded RCS contacts: %1$s", list.size());
            break;
        case IpVoiceCall:
        case IpVideoCall:
            // Both IP call types share one method; the flag selects video or voice capability.
            list = loadIpCallContacts(type == LoaderType.IpVideoCall);
            break;
        case ChatHistory:
            list = loadChatHistory();
            break;
        default:
            list = loadAddressBook();
            break;
        }

        // The comparator reads the sort preference once here, so every item in the list is ordered
        // by the same rule.
        Collections.sort(list, ContactListItem.getComparator());
        return list;
    }
}
