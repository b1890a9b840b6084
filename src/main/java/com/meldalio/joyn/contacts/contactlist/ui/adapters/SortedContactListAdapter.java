/*
 * Shows contacts without the send-message entry, and can restrict phone numbers to RCS ones
 * through the contacts service. Whenever a new list is set as the full or visible list, it is
 * first compared with both current lists. Sorted copies are walked in step, and matching
 * non-pinned items hand their search tokens and checked flag to the incoming items. Only after
 * that is the list stored. Rows here also drive a disable overlay for pinned items.
 */
package com.meldalio.joyn.contacts.contactlist.ui.adapters;

import android.app.Activity;
import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.contacts.contactlist.ContactListItem;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.ViewUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class SortedContactListAdapter extends ContactListAdapter {

    /**
     * When true, both sorting and row binding take phones from the contacts service's RCS-only
     * lookups instead of the contact.
     */
    private boolean rcsOnlyPhones;

    /**
     * Constructor.
     *
     * @param context the list context
     */
    public SortedContactListAdapter(Activity context, boolean rcsOnlyPhones) {
        super(context);
        // Filter results from this adapter never include a synthetic send-message item.
        showSendMessageEntry = false;
        this.rcsOnlyPhones = rcsOnlyPhones;
    }

    private final class ContactComparator implements Comparator<ContactListItem> {

        /**
         * Local items sort before non-local ones, and two non-local items are ordered by id. Two
         * local items are ordered by name, then by phone, with a missing or empty phone first,
         * then by plain compareTo of the numbers.
         */
        private int compareContacts(final ContactListItem contactListItem, final ContactListItem contactListItem2) {
            Contact contact = contactListItem.getContact();
            Contact contact2 = contactListItem2.getContact();
            if (contact.isLocal() && !contact2.isLocal()) {
                return -1;
            }
            if (!contact.isLocal() && contact2.isLocal()) {
                return 1;
            }
            if (!contact.isLocal() && !contact2.isLocal()) {
                if (contact.getId() < contact2.getId()) {
                    return -1;
                } else if (contact.getId() > contact2.getId()) {
                    return 1;
                } else {
                    return 0;
                }
            }
            Collator collator = Collator.getInstance(Locale.getDefault());
            // PRIMARY strength ignores case and accents, so "anna" and "Anna" compare equal and
            // the phone numbers break the tie.
            collator.setStrength(Collator.PRIMARY);
            int nameCmp = collator.compare(contact.getDisplayName(), contact2.getDisplayName());
            if (nameCmp != 0) {
                return nameCmp;
            }
            PhoneNumber phone1, phone2;

            if (rcsOnlyPhones) {
                phone1 = RcsApplication.getRcsComponent().getContactsService().getRcsPhoneNumber(contact);
                phone2 = RcsApplication.getRcsComponent().getContactsService().getRcsPhoneNumber(contact2);
            } else {
                phone1 = contact.getPrimaryPhoneNumber();
                phone2 = contact2.getPrimaryPhoneNumber();
            }
            boolean emptyNumber1 = phone1 == null || phone1.isEmpty();
            boolean emptyNumber2 = phone2 == null || phone2.isEmpty();
            if (emptyNumber1 && emptyNumber2) {
                return 0;
            } else {
                if (emptyNumber1) {
                    return -1;
                }
                if (emptyNumber2) {
                    return 1;
                }
            }
            return phone1.getNumber().compareTo(phone2.getNumber());
        }

        @Override
        public int compare(ContactListItem contactListItem, ContactListItem contactListItem2) {
            return compareContacts(contactListItem, contactListItem2);
        }
    }

    /**
     * Works only on sorted copies, so the order of both arguments is unchanged; only the incoming
     * items are modified. Returns at once if either list is empty. Pinned items on either side are
     * stepped over without comparing. An equal pair advances both sides and copies state to the
     * incoming item.
     */
    private void mergeSorted(final List<ContactListItem> sortedContactList, final List<ContactListItem> updateContactList) {
        if (CollectionUtils.isEmpty(sortedContactList) || CollectionUtils.isEmpty(updateContactList)) {
            return;
        }
        List<ContactListItem> sortedList = new ArrayList<ContactListItem>(sortedContactList);
        List<ContactListItem> unsortedList = new ArrayList<ContactListItem>(updateContactList);

        ContactComparator contactComparator = new ContactComparator();
        Collections.sort(sortedList, contactComparator);
        Collections.sort(unsortedList, contactComparator);

        int sortedSize = sortedList.size();
        int unsortedSize = unsortedList.size();
        int indexSorted = 0;
        int indexUnsorted = 0;
        ContactListItem sorted = sortedList.get(indexSorted);
        ContactListItem unsorted = unsortedList.get(indexUnsorted);

        boolean isIncrementSorted = false;
        while (indexSorted < sortedSize && indexUnsorted < unsortedSize) {
            boolean isIncrementUnsorted = false;
            if (sorted.isPinned()) {
                isIncrementSorted = true;
            } else if (unsorted.isPinned()) {
                isIncrementUnsorted = true;
            } else {
                int result = contactComparator.compareContacts(sorted, unsorted);
                // Example: old [A, C], new [B, C]. A < B advances old. C > B advances new. C == C
                // copies C's tokens and checked flag and advances both.
                if (result < 0) {
                    isIncrementSorted = true;
                } else {
                    isIncrementUnsorted = true;
                    if (result == 0) {
                        isIncrementSorted = true;
                        unsorted.setSearchTokens(sorted.getSearchTokens());
                        unsorted.setChecked(sorted.isChecked());
                    }
                }
            }
            if (isIncrementSorted) {
                // The index passes the end even when no item is fetched, which is what ends the
                // while loop.
                if (++indexSorted < sortedSize) {
                    sorted = sortedList.get(indexSorted);
                }
                isIncrementSorted = false;
            }
            if (isIncrementUnsorted) {
                if (++indexUnsorted < unsortedSize) {
                    unsorted = unsortedList.get(indexUnsorted);
                }
            }
        }

    }

    /**
     * Runs while allContacts and visibleContacts still hold the previous items, so their state can
     * carry over before the super setter replaces them.
     */
    private void updateBothLists(final List<ContactListItem> tempContactList) {
        if (allContacts != null) {
            mergeSorted(allContacts, tempContactList);
        }
        if (visibleContacts != null) {
            mergeSorted(visibleContacts, tempContactList);
        }
    }

    @Override
    protected final void bindContact(int viewType, ContactListItem item, ContactViewHolder holder) {
        if (item == null) {
            return;
        }

        Contact contact = item.getContact();
        if (!isSimpleViewType(viewType)) {
            holder.photoView.loadContactPicture(item.getContact().getId());
            bindName(holder, item.getDisplayName());
        }

        // The same phone source the comparator uses.
        Contact.Phone[] phones = rcsOnlyPhones ? RcsApplication.getRcsComponent().getContactsService().getRcsPhones(item.getContact())
                : item.getContact().getPhones();
        // The overlay shows only for pinned items with zero or one phone. Several phones hide it,
        // and the phone line then shows the generic various-numbers text.
        boolean visible = item.isPinned();
        int disableViewVisibility = visible ? View.VISIBLE : View.GONE;
        if (CollectionUtils.isNotEmpty(phones)) {
            if (phones.length == 1) {
                bindPhone(holder, phones[0].getNumber().toString());
            } else {
                holder.phoneView.setText(R.string.contact_various_numbers);
                disableViewVisibility = View.GONE;
            }
        }
        ViewUtils.setVisibilityIfChanged(holder.disableView, disableViewVisibility);
    }

    @Override
    public final void setAllContacts(List<ContactListItem> sortedContactList) {
        // Incoming items get their previous search tokens and checked state before the parent
        // stores this list as both the full and the visible list.
        updateBothLists(sortedContactList);

        super.setAllContacts(sortedContactList);
    }

    @Override
    public final void setVisibleContacts(List<ContactListItem> sortedContactList) {
        // publishResults also calls this, so filter results get the same state carried over.
        updateBothLists(sortedContactList);

        super.setVisibleContacts(sortedContactList);
    }

}
