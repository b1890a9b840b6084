package com.meldalio.rcslib.core.api.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brasavik.rcs.provider.eab.ContactAlias;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * The app's view of the address book: the contacts with their phones, kept in memory and loaded
 * again when the address book changes, their names and numbers as shown, the aliases RCS contacts
 * gave themselves, and their RCS information.
 * <p>
 * Loading runs on one background thread: start() loads the contacts and then follows the address
 * book. Each load replaces the whole snapshot, and tells the change listener what changed.
 */
public final class ContactsApi2 {

    /**
     * Where the contacts come from.
     */
    public interface ContactSource {

        /**
         * The address book name of the number, the alternative (last name first) one if asked.
         */
        @NonNull
        String getDisplayName(PhoneNumber phoneNumber, boolean alternative);

        /**
         * One entry per phone of every contact.
         */
        @NonNull
        List<NativeContactInfo> getAllContacts();
    }

    /**
     * The user's choice of how names are shown.
     */
    public interface NameOrderProvider {

        /**
         * Whether names are shown last name first.
         */
        boolean isLastNameOrder();
    }

    /**
     * Told what changed when the contacts are loaded again.
     */
    public interface ChangeListener {

        void onContactPicturesChanged();

        void onContactChanged(PhoneNumber phoneNumber);

        /**
         * The ids of the contacts added, removed and changed.
         */
        void onContactIdsChanged(List<Long> added, List<Long> removed, List<Long> changed);

        void onRcsContactsUpdated();
    }

    /**
     * One load of the address book.
     */
    private static final class Snapshot {
        /** The contacts by id, in name order. */
        final Map<Long, Contact> contacts = new LinkedHashMap<>();
        /** The contact of each number, by the number as stored. */
        final Map<String, Contact> byNumber = new LinkedHashMap<>();
        /** The numbers that belong to RCS contacts. */
        final Set<String> rcsNumbers = new HashSet<>();
    }

    private final Context context;
    private final ContactSource source;
    private final NameOrderProvider nameOrder;
    private final ChangeListener listener;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final ContentObserver addressBookObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            executor.execute(new ManagerRefreshTask(ContactsApi2.this));
        }
    };

    private volatile Snapshot snapshot;
    private volatile boolean initialized;
    private volatile boolean started;
    private boolean starting;

    /**
     * @param rcsContacts the core's contacts, reached through ContactsApi's static calls
     */
    public ContactsApi2(Context context, ContactSource source, ContactsApi rcsContacts, NameOrderProvider nameOrder,
            ChangeListener listener) {
        this.context = context.getApplicationContext();
        this.source = source;
        this.nameOrder = nameOrder;
        this.listener = listener;
    }

    // ---- Loading

    /**
     * Loads the contacts and follows the address book from then on, in the background.
     */
    public synchronized void start() {
        if (!started && !starting) {
            starting = true;
            executor.execute(new ManagerStartTask(this));
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Makes sure the contacts get loaded: starts the manager unless it runs already.
     */
    public void initialize() {
        initialized = true;
        start();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isContactsLoaded() {
        return snapshot != null;
    }

    /**
     * Loads the contacts again and tells the listener what changed since the last load.
     */
    void refresh() {
        Snapshot loaded = load();
        Snapshot previous;
        synchronized (this) {
            previous = snapshot;
            snapshot = loaded;
        }
        if (previous == null) {
            if (!loaded.contacts.isEmpty()) {
                // The first load adds every contact, so lists loaded before it load again
                listener.onContactIdsChanged(new ArrayList<>(loaded.contacts.keySet()), new ArrayList<Long>(),
                        new ArrayList<Long>());
            }
            if (!loaded.rcsNumbers.isEmpty()) {
                listener.onRcsContactsUpdated();
            }
            return;
        }
        List<Long> added = new ArrayList<>();
        List<Long> removed = new ArrayList<>();
        List<Long> changed = new ArrayList<>();
        Set<PhoneNumber> changedNumbers = new HashSet<>();
        for (Contact contact : loaded.contacts.values()) {
            Contact before = previous.contacts.get(contact.getId());
            if (before == null) {
                added.add(contact.getId());
                addNumbers(changedNumbers, contact);
            } else if (!Contact.contentEquals(before, contact)) {
                changed.add(contact.getId());
                addNumbers(changedNumbers, before);
                addNumbers(changedNumbers, contact);
            }
        }
        for (Contact before : previous.contacts.values()) {
            if (!loaded.contacts.containsKey(before.getId())) {
                removed.add(before.getId());
                addNumbers(changedNumbers, before);
            }
        }
        if (!added.isEmpty() || !removed.isEmpty() || !changed.isEmpty()) {
            Timber.d("Contacts changed {added: %1$s, removed: %2$s, changed: %3$s}", added.size(), removed.size(),
                    changed.size());
            listener.onContactIdsChanged(added, removed, changed);
            for (PhoneNumber number : changedNumbers) {
                listener.onContactChanged(number);
            }
            listener.onContactPicturesChanged();
        }
        if (!loaded.rcsNumbers.equals(previous.rcsNumbers)) {
            listener.onRcsContactsUpdated();
        }
    }

    private static void addNumbers(Set<PhoneNumber> numbers, Contact contact) {
        for (Contact.Phone phone : getPhones(contact)) {
            numbers.add(phone.getNumber());
        }
    }

    private Snapshot load() {
        Map<Long, Contact> contacts = new LinkedHashMap<>();
        for (NativeContactInfo info : source.getAllContacts()) {
            long id;
            try {
                id = Long.parseLong(info.getContactId());
            } catch (NumberFormatException e) {
                continue;
            }
            Contact contact = contacts.get(id);
            if (contact == null) {
                contact = new Contact(id, info.getDisplayName());
                contact.setAlternateName(info.getDisplayNameAlternative());
                contact.setStarred("1".equals(info.getStarred()));
                contacts.put(id, contact);
            }
            if (!TextUtils.isEmpty(info.getNumber())) {
                int type;
                try {
                    type = Integer.parseInt(info.getNumberType());
                } catch (NumberFormatException e) {
                    type = -1;
                }
                contact.addPhone(info.getNumber(), type);
            }
        }
        List<Contact> ordered = new ArrayList<>(contacts.values());
        Collections.sort(ordered, (a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));

        Set<String> rcsNumbers = new HashSet<>();
        try {
            for (String number : ContactsApi.getRcsContacts()) {
                rcsNumbers.add(PhoneNumber.parse(number).getNumber());
            }
        } catch (RuntimeException e) {
            // The RCS contacts live in the core, which may not run yet; a later load fills them in.
            Timber.d(e, "RCS contacts not available");
        }

        Snapshot loaded = new Snapshot();
        for (Contact contact : ordered) {
            loaded.contacts.put(contact.getId(), contact);
            for (Contact.Phone phone : getPhones(contact)) {
                String number = phone.getNumber().getNumber();
                loaded.byNumber.put(number, contact);
                for (String rcsNumber : rcsNumbers) {
                    if (PhoneNumbers.areSameNumbers(number, rcsNumber)) {
                        loaded.rcsNumbers.add(number);
                    }
                }
            }
        }
        return loaded;
    }

    /**
     * Follows the address book: a change loads the contacts again.
     */
    void startManager() {
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                addressBookObserver);
        synchronized (this) {
            started = true;
            starting = false;
        }
    }

    /**
     * Stops following the address book; the contacts loaded stay.
     */
    void stop() {
        context.getContentResolver().unregisterContentObserver(addressBookObserver);
        synchronized (this) {
            started = false;
        }
    }

    private Snapshot current() {
        if (snapshot == null) {
            // Asked before start() has loaded them: loaded now, and followed from then on
            start();
            refresh();
        }
        Snapshot current = snapshot;
        return current != null ? current : new Snapshot();
    }

    // ---- Contacts

    /**
     * The address book contact with this number, or null.
     */
    @Nullable
    public Contact findContact(PhoneNumber number) {
        if (number == null || number.isEmpty() || number.isPrivate()) {
            return null;
        }
        Snapshot current = current();
        Contact contact = current.byNumber.get(number.getNumber());
        if (contact == null) {
            for (Map.Entry<String, Contact> entry : current.byNumber.entrySet()) {
                if (PhoneNumbers.areSameNumbers(entry.getKey(), number.getNumber())) {
                    return entry.getValue();
                }
            }
        }
        return contact;
    }

    @Nullable
    public Contact findContact(String number) {
        return findContact(PhoneNumber.parse(number));
    }

    @Nullable
    public Contact findContactByNumber(String number) {
        return findContact(PhoneNumber.parse(number));
    }

    @Nullable
    public Contact getContact(PhoneNumber number) {
        return findContact(number);
    }

    public boolean hasContact(PhoneNumber number) {
        return findContact(number) != null;
    }

    public boolean isUnknownContact(PhoneNumber number) {
        return findContact(number) == null;
    }

    /**
     * The address book contact with this number; for a number that isn't in the address book, a
     * local contact named by the number's alias or the number itself.
     */
    @NonNull
    public Contact getContactByNumber(PhoneNumber number) {
        Contact contact = findContact(number);
        if (contact == null) {
            String alias = getAlias(number);
            contact = Contact.createFromNumber(TextUtils.isEmpty(alias) ? formatNumber(number) : alias, number);
        }
        return contact;
    }

    @NonNull
    public Contact getContactByNumber(String number) {
        return getContactByNumber(PhoneNumber.parse(number));
    }

    @Nullable
    public Contact getContactById(long id) {
        return current().contacts.get(id);
    }

    @Nullable
    public Contact getContact(long id) {
        return getContactById(id);
    }

    /**
     * A new contact for the user's own number, named as the address book names it; the caller may
     * change it.
     */
    @NonNull
    public Contact getMyContact() {
        PhoneNumber own = PhoneNumbers.getDefaultPhoneNumber(context);
        Contact contact = findContact(own);
        return Contact.createFromNumber(contact != null ? contact.getDisplayName() : formatNumber(own), own);
    }

    /**
     * All address book contacts, in name order.
     */
    @NonNull
    public List<Contact> getContacts() {
        return new ArrayList<>(current().contacts.values());
    }

    @NonNull
    public List<Contact> getAllContacts() {
        return getContacts();
    }

    @NonNull
    public HashSet<Contact> getAddressBookContacts() {
        return new HashSet<>(current().contacts.values());
    }

    /**
     * The address book contacts that have an RCS number.
     */
    @NonNull
    public HashSet<Contact> getRcsContacts() {
        Snapshot current = current();
        HashSet<Contact> result = new HashSet<>();
        for (String number : current.rcsNumbers) {
            result.add(current.byNumber.get(number));
        }
        return result;
    }

    /**
     * Whether one of the contact's numbers can take IP calls.
     */
    public boolean isIpCapable(Contact contact) {
        for (Contact.Phone phone : getPhones(contact)) {
            RcsContactInfo info = getContactInfo(phone.getNumber());
            if (info != null && info.getCapabilities().isIPVoiceCallSupported()) {
                return true;
            }
        }
        return false;
    }

    // ---- Names and numbers

    /**
     * The name the number is shown with: the contact's name in the user's name order, else the
     * alias, else the number.
     */
    @NonNull
    public String getDisplayName(PhoneNumber number) {
        return getDisplayName(number, nameOrder.isLastNameOrder());
    }

    /**
     * As getDisplayName(PhoneNumber), with the alternative (last name first) name if asked.
     */
    @NonNull
    public String getDisplayName(PhoneNumber number, boolean alternative) {
        Contact contact = findContact(number);
        if (contact != null) {
            String name = contact.getPreferredName(alternative);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        } else if (snapshot == null && number != null && !number.isEmpty() && !number.isPrivate()) {
            // Before the first load the address book is asked directly.
            String name = source.getDisplayName(number, alternative);
            if (!TextUtils.isEmpty(name) && !name.equals(number.getNumber())) {
                return name;
            }
        }
        String alias = getAlias(number);
        return TextUtils.isEmpty(alias) ? formatNumber(number) : alias;
    }

    @NonNull
    public String getDisplayName(String number) {
        return getDisplayName(PhoneNumber.parse(number));
    }

    @NonNull
    public String getDisplayName(String number, boolean alternative) {
        return getDisplayName(PhoneNumber.parse(number), alternative);
    }

    /**
     * The contact's name in the user's name order; null for a number that isn't in the address
     * book.
     */
    @Nullable
    public String getContactName(PhoneNumber number) {
        Contact contact = findContact(number);
        return contact != null ? contact.getPreferredName(nameOrder.isLastNameOrder()) : null;
    }

    public boolean hasContactName(PhoneNumber number) {
        Contact contact = findContact(number);
        return contact != null && !TextUtils.isEmpty(contact.getDisplayName());
    }

    /**
     * The sender of a chat message as shown above it, or nothing when senders aren't shown.
     */
    @NonNull
    public String formatSenderName(String contact, boolean showSender) {
        if (!showSender || TextUtils.isEmpty(contact)) {
            return "";
        }
        return getDisplayName(contact);
    }

    /**
     * The number written the way the user's country writes numbers, such as "030 1234567"; a
     * private number as stored.
     */
    @NonNull
    public String formatNumber(PhoneNumber number) {
        if (number == null) {
            return "";
        }
        String raw = number.getNumber();
        if (number.isEmpty() || number.isPrivate()) {
            return raw;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        String formatted = PhoneNumberUtils.formatNumber(raw, country.toUpperCase(Locale.US));
        return formatted != null ? formatted : raw;
    }

    @NonNull
    public String getFormattedNumber(PhoneNumber number) {
        return formatNumber(number);
    }

    @NonNull
    public String getDisplayNumber(PhoneNumber number) {
        return formatNumber(number);
    }

    /**
     * The address book's label of the number's type, such as "Mobile"; empty for a number that
     * isn't in the address book.
     */
    @NonNull
    public String getPhoneType(PhoneNumber number) {
        Contact contact = findContact(number);
        if (contact != null) {
            for (Contact.Phone phone : getPhones(contact)) {
                if (PhoneNumber.areSameNumbers(phone.getNumber(), number) && phone.getType() >= 0) {
                    return ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                            phone.getType(), null).toString();
                }
            }
        }
        return "";
    }

    /**
     * What a call log entry shows under the name: the type of a contact's number, or the alias of a
     * number outside the address book.
     */
    @NonNull
    public String getSubtitle(PhoneNumber number) {
        if (hasContact(number)) {
            return getPhoneType(number);
        }
        String alias = getAlias(number);
        return alias != null ? alias : "";
    }

    // ---- Aliases

    /**
     * The name the number's owner gave himself over RCS; null if he gave none.
     */
    @Nullable
    public String getAlias(PhoneNumber number) {
        if (number == null || number.isEmpty() || number.isPrivate()) {
            return null;
        }
        return ContactAlias.getAlias(context, number.getNumber());
    }

    @Nullable
    public String getAlias(String number) {
        return getAlias(PhoneNumber.parse(number));
    }

    @Nullable
    public String getAliasForPhone(PhoneNumber number) {
        return getAlias(number);
    }

    public boolean hasAlias(PhoneNumber number) {
        return !TextUtils.isEmpty(getAlias(number));
    }

    /**
     * Keeps the name the remote side sent as the number's alias.
     */
    public void updateContact(PhoneNumber number, String name) {
        if (number == null || TextUtils.isEmpty(name) || name.equals(getAlias(number))) {
            return;
        }
        if (ContactAlias.addAlias(context, number.getNumber(), name)) {
            listener.onContactChanged(number);
        }
    }

    /**
     * Whether the name a remote side sent may name it: only numbers outside the address book go by
     * their alias. An allowed name is kept as the alias.
     */
    public boolean isContactAllowed(PhoneNumber number, String name) {
        if (number == null || hasContact(number)) {
            return false;
        }
        updateContact(number, name);
        return true;
    }

    // ---- RCS information

    /**
     * The RCS information of a mobile number; null for other numbers.
     */
    @Nullable
    public static RcsContactInfo getContactInfo(PhoneNumber number) {
        if (number == null || !number.isMobile()) {
            return null;
        }
        return ContactsApi.getContactInfo(number);
    }

    @Nullable
    public static RcsContactInfo getRcsContactInfo(PhoneNumber number) {
        return getContactInfo(number);
    }

    /**
     * The RCS information of the number if it belongs to an RCS contact, else null.
     */
    @Nullable
    public static RcsContactInfo findRcsContact(PhoneNumber number) {
        RcsContactInfo info = getContactInfo(number);
        return info != null && info.isRcsContact() ? info : null;
    }

    /**
     * The RCS information of the contact's first RCS number, or null when it has none.
     */
    @Nullable
    public static RcsContactInfo getContactRcsInfo(Contact contact) {
        for (Contact.Phone phone : getPhones(contact)) {
            RcsContactInfo info = findRcsContact(phone.getNumber());
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    public static boolean isRcs(PhoneNumber number) {
        RcsContactInfo info = getContactInfo(number);
        return info != null && info.isRcsContact();
    }

    public static boolean isRcsCapable(PhoneNumber number) {
        RcsContactInfo info = getContactInfo(number);
        return info != null && info.isRcsCapable();
    }

    /**
     * Whether the number can take part now: its owner is registered with RCS.
     */
    public static boolean isEnabled(PhoneNumber number) {
        RcsContactInfo info = getContactInfo(number);
        return info != null && info.isRegistered();
    }

    public static boolean isImCapable(PhoneNumber number) {
        RcsContactInfo info = getContactInfo(number);
        return info != null && info.getCapabilities().isImSessionSupported();
    }

    /**
     * The contact's phones; never null.
     */
    @NonNull
    public static Contact.Phone[] getPhones(Contact contact) {
        Contact.Phone[] phones = contact != null ? contact.getPhones() : null;
        return phones != null ? phones : new Contact.Phone[0];
    }

    /**
     * The contact's first number that belongs to an RCS contact, or null when it has none.
     */
    @Nullable
    public static PhoneNumber getRcsPhoneNumber(Contact contact) {
        Contact.Phone[] rcs = getRcsPhones(contact);
        return rcs.length > 0 ? rcs[0].getNumber() : null;
    }

    /**
     * The contact's phones that belong to RCS contacts.
     */
    @NonNull
    public static Contact.Phone[] getRcsPhones(Contact contact) {
        List<Contact.Phone> rcs = new ArrayList<>();
        for (Contact.Phone phone : getPhones(contact)) {
            if (isRcs(phone.getNumber())) {
                rcs.add(phone);
            }
        }
        return rcs.toArray(new Contact.Phone[0]);
    }
}
