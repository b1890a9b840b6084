package com.meldalio.rcslib.utils.vcard;

import com.meldalio.rcslib.utils.vcard.model.Telephone;

import java.util.ArrayList;
import java.util.List;

/**
 * List of phones contained in a VCard object
 */
public final class PhoneList {

    /**
     * VCardReader appends each parsed TEL field here directly, in file order.
     */
    public List<Telephone> phones = new ArrayList<>(0);

    /**
     * Returns preferred phone of the VCard. If there is no preferred phone, returns the first one
     * or an empty object. It never returns null.
     */
    public final Telephone getPreferred() {
        // The first phone marked preferred wins, in list order.
        for (Telephone telephone : phones) {
            if (telephone.isPreferred()) {
                return telephone;
            }
        }
        if (phones.size() > 0) {
            return phones.get(0);
        }
        return new Telephone();
    }
}
