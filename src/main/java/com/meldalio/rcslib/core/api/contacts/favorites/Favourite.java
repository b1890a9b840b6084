package com.meldalio.rcslib.core.api.contacts.favorites;

import com.meldalio.rcslib.core.api.contacts.Contact;

/**
 * A starred contact with its place in the user's order of favourites. Positions start at 1; 0
 * means the user never placed it.
 */
public final class Favourite extends Contact {

    private int position;

    public Favourite(long id, String displayName, int position) {
        super(id, displayName);
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
}
