package com.meldalio.joyn.preferences.ui.activities;

import b.f.b.j;
import b.m;

import com.meldalio.joyn.contacts.ContactSettings;

/**
 * Callback that receives the chosen contact sort order and hands it to the activity's
 * setContactsOrder.
 */
final class PersonalizationContactHandler extends b.f.b.k implements b.f.a.b_2 {
    final PersonalizationPreferencesActivity activity;

    PersonalizationContactHandler(PersonalizationPreferencesActivity personalizationPreferencesActivity) {
        super(1);
        this.activity = personalizationPreferencesActivity;
    }

    @Override
    public final Object a(Object obj) {
        // The cast throws ClassCastException if anything other than a SortOrder is passed in.
        ContactSettings.SortOrder sortOrder = (ContactSettings.SortOrder) obj;
        j.b(sortOrder, "it");
        PersonalizationPreferencesActivity.setContactsOrder(this.activity, sortOrder);
        return m.a;
    }
}
