package com.brasavik.rcs.addressbook;
// SKELETON
public interface AddressBookEventListener {}
