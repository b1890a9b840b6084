/*
 * Adapts a one-argument Kotlin function call into a contact sort-order update: each invocation
 * casts its argument to a sort order, rejects null, passes it to the activity's static setter
 * along with the stored activity, and returns Unit.
 */
package com.meldalio.joyn.preferences.ui.activities;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import com.meldalio.joyn.contacts.ContactSettings;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PersonalizationContactHandler extends Lambda implements Function1 {
    final PersonalizationPreferencesActivity activity;

    PersonalizationContactHandler(PersonalizationPreferencesActivity personalizationPreferencesActivity) {
        super(1);
        this.activity = personalizationPreferencesActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        // The cast throws ClassCastException for any other type, while a null passes the cast and
        // is caught by the check below.
        ContactSettings.SortOrder sortOrder = (ContactSettings.SortOrder) obj;
        Intrinsics.checkParameterIsNotNull(sortOrder, "it");
        PersonalizationPreferencesActivity.setContactsOrder(this.activity, sortOrder);
        return Unit.INSTANCE;
    }
}
