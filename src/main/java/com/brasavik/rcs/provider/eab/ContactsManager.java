package com.brasavik.rcs.provider.eab;
// SKELETON
public class ContactsManager {public static ContactsManager getInstance(){return null;}
}
