package com.brasavik.rcs.addressbook;

/**
 * Listener of the changes of the address book
 */
public interface AddressBookEventListener {

    /**
     * The address book has changed
     */
    void handleAddressBookHasChanged();
}
