/*
 * Holds one search hit: a contact's id, name and label, its phones each paired with how many times
 * the query occurred in that number, and an overall score. The loader adds phones with addPhone,
 * sets the score and then calls sortPhones, so that getPhone(0) returns the phone with the most
 * matches. SearchResultComparator later reads the score and name to order the entries.
 */
package com.meldalio.joyn.calls.dialer;

import android.support.annotation.NonNull;

import com.meldalio.rcslib.core.api.contacts.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A contact with the most relevant phone numbers.
 *
 */
public final class ContactEntry {

    /**
     * A phone number with the number of query matches found in it.
     */
    public static final class PhoneMatch implements Comparable {

        protected Contact.Phone phone;
        protected int count;

        /**
         *
         * @param phone A Contact.Phone.
         * @param count  Query matched count in contact number.
         */
        public PhoneMatch(Contact.Phone phone, int count) {
            this.phone = phone;
            this.count = count;
        }

        /**
         * Orders by descending count, so sorting puts the most-matched phone first; equal counts
         * compare as 0.
         */
        @Override
        public final int compareTo(@NonNull final Object o) {
            PhoneMatch phoneMatch = (PhoneMatch) o;
            if (count > phoneMatch.count) {
                return -1;
            } else if (count == phoneMatch.count) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public final boolean equals(Object o) {
            // Equality depends only on the phone, and a PhoneMatch also counts as equal to a bare
            // Contact.Phone holding an equal phone.
            if (o instanceof PhoneMatch) {
                return phone.equals(((PhoneMatch) o).phone);
            }
            if (o instanceof Contact.Phone) {
                return phone.equals(o);
            }
            return super.equals(o);
        }
    }

    private long id;
    private String name;
    private String label;

    private List<PhoneMatch> phones;
    private int score;

    public ContactEntry(long id, String name, String label) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.phones = new ArrayList<>();
    }

    public final long getId() {
        return id;
    }

    public final Contact.Phone getPhone(int index) {
        return phones.get(index).phone;
    }

    /**
     * If the phone is already present, the count passed here is discarded and the first count
     * added for that phone is kept.
     */
    public final void addPhone(Contact.Phone phone, int count) {
        PhoneMatch match = new PhoneMatch(phone, count);
        // Duplicates are detected through PhoneMatch.equals, which compares the phone only
        if (this.phones.contains(match) == false) {
            this.phones.add(match);
        }
    }

    public final String getName() {
        return name;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    /**
     * Collections.sort is stable, so phones with equal counts keep the order they were added in.
     * It must run after every addPhone call for the first index to hold the best match.
     */
    public final void sortPhones() {
        Collections.sort(this.phones);
    }

    public final int getPhoneCount() {
        return phones.size();
    }

    public final int getScore() {
        return score;
    }

}
