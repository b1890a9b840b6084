/*
 * Wraps a Contact with the state one row of a contact list needs: a display name, search tokens,
 * and flags for IP capability, favorite, checked, highlighted and matched. Equality and hashing
 * depend only on the wrapped contact, so items for equal contacts are equal whatever their flags
 * or display name. Ordering follows the sort preference: getComparator picks a first-name or a
 * last-name comparator. Both comparators share one collator.
 */
package com.meldalio.joyn.contacts.contactlist;

import android.text.TextUtils;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.contacts.ContactSettings;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.Contact;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public final class ContactListItem implements Comparable {

    /**
     * Collator.getInstance takes the default locale when the class loads. With PRIMARY strength,
     * case differences are ignored, so "anna" and "Anna" compare equal.
     */
    private static Collator COLLATOR = Collator.getInstance();

    static {
        COLLATOR.setStrength(Collator.PRIMARY);
    }

    private Contact contact;
    /**
     * Set through markMatched; the loader marks items whose number is on the blocked list.
     */
    private boolean matched;
    private boolean ipCapable;
    private boolean pinned;
    private boolean checked;
    private boolean highlighted;
    private boolean favorite;
    /**
     * Starts as the contact's display name and may be replaced later; the comparators sort by the
     * contact's own names, not by this field.
     */
    private String displayName;
    private ArrayList<String> searchTokens;

    public ContactListItem(Contact contact, boolean isIpCapable) {
        this.contact = contact;
        this.ipCapable = isIpCapable;
        displayName = contact.getDisplayName();
    }

    /**
     * Builds an item for a bare number: the name and number become a new Contact, and this is the
     * only place the favorite flag is set.
     */
    public static ContactListItem fromNames(String i18nName, String phoneNumber,
            boolean isCapable, boolean isFavorite) {
        ContactListItem item =
                new ContactListItem(Contact.createFromNumberString(i18nName, phoneNumber),
                        isCapable);
        item.favorite = isFavorite;
        return item;
    }

    /**
     * Reads the preference on every call; any order other than FirstName, null included, selects
     * the last-name comparator.
     */
    public static Comparator<ContactListItem> getComparator() {
        ContactSettings.SortOrder order = JoynPreferences.getContactsOrder(RcsApplication.getInstance());
        if (ContactSettings.SortOrder.FirstName != order) {
            return new LastNameComparator();
        }
        return new FirstNameComparator();
    }

    public Contact getContact() {
        return contact;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSearchTokens(ArrayList<String> tokens) {
        searchTokens = tokens;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setIpCapable(boolean isIpCapable) {
        ipCapable = isIpCapable;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Gets a fresh comparator, and so rereads the sort preference, on each comparison; throws
     * ClassCastException if the argument is not a ContactListItem.
     */
    @Override
    public int compareTo(Object o) {
        return getComparator().compare(this, (ContactListItem) o);
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Two null contacts count as equal, so all items without a contact equal each other.
        ContactListItem other = (ContactListItem) obj;
        if (contact == null) {
            if (other.contact != null) {
                return false;
            }
        } else if (!contact.equals(other.contact)) {
            return false;
        }
        return true;
    }

    public void markMatched() {
        matched = true;
    }

    public boolean isMatched() {
        return matched;
    }

    public boolean isIpCapable() {
        return ipCapable;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal contacts give the same hash, and a null contact gives 31.
        return 31 + (contact == null ? 0 : contact.hashCode());
    }

    public boolean isFavorite() {
        return favorite;
    }

    public ArrayList<String> getSearchTokens() {
        // Created on first access and then kept, so callers can add tokens to the returned list.
        if (null == searchTokens) {
            searchTokens = new ArrayList<String>();
        }
        return searchTokens;
    }

    private static final class FirstNameComparator implements Comparator {

        private FirstNameComparator() {
        }

        @Override
        public final int compare(Object o1, Object o2) {
            ContactListItem item1 = (ContactListItem) o1;
            ContactListItem item2 = (ContactListItem) o2;
            if (item1 == null || item1.getContact() == null || TextUtils.isEmpty(item1.getContact().getDisplayName())) {
                return (item2 == null || item2.getContact() == null
                        || TextUtils.isEmpty(item2.getContact().getDisplayName())) ? 0 : -1;
            }
            if (item2 == null || item2.getContact() == null || TextUtils.isEmpty(item2.getContact().getDisplayName())) {
                return 1;
            }
            return ContactListItem.COLLATOR.compare(item1.getContact().getDisplayName(),
                    item2.getContact().getDisplayName());
        }
    }

    private static final class LastNameComparator implements Comparator {

        private LastNameComparator() {
        }

        @Override
        public final int compare(Object o1, Object o2) {
            ContactListItem item1 = (ContactListItem) o1;
            ContactListItem item2 = (ContactListItem) o2;
            if (item1 == null || item1.getContact() == null
                    || TextUtils.isEmpty(item1.getContact().getAlternateName())) {
                return (item2 == null || item2.getContact() == null
                        || TextUtils.isEmpty(item2.getContact().getAlternateName())) ? 0 : -1;
            }
            if (item2 == null || item2.getContact() == null
                    || TextUtils.isEmpty(item2.getContact().getAlternateName())) {
                return 1;
            }
            return ContactListItem.COLLATOR.compare(item1.getContact().getAlternateName(),
                    item2.getContact().getAlternateName());
        }
    }
}
