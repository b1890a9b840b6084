/*
 * Holds the few contact fields read from one card (structured name, full name, organization,
 * email, photo and phone list) as plain values behind getters and setters.
 */
package com.meldalio.rcslib.utils.vcard;

import com.meldalio.rcslib.utils.vcard.model.Name2;
import com.meldalio.rcslib.utils.vcard.model.Photo;

/**
 * Very partial VCard model holding the relevant fields
 */
public final class VCard {

    private Name2 name;

    /**
     * Created with the object and never replaced, since there is no setter, so getPhones never
     * returns null and callers add numbers to its list directly.
     */
    private PhoneList phones = new PhoneList();

    private String fullName;

    private String org;

    private String email;

    /**
     * Stays null until setPhoto is called, so callers must check it before use.
     */
    private Photo photo;

    public final Name2 getName() {
        return name;
    }

    public final void setName(final Name2 name) {
        this.name = name;
    }

    public final void setPhoto(final Photo photo) {
        this.photo = photo;
    }

    public final void setFullName(final String fullName) {
        this.fullName = fullName;
    }

    public final String getFullName() {
        return fullName;
    }

    public final void setOrg(final String org) {
        this.org = org;
    }

    public final String getOrg() {
        return org;
    }

    public final void setEmail(final String value) {
        this.email = value;
    }

    public final Photo getPhoto() {
        return photo;
    }

    public final PhoneList getPhones() {
        return phones;
    }

    public final String getEmail() {
        return email;
    }
}
