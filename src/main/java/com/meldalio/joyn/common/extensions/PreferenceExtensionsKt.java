/*
 * Removes a preference from a PreferenceFragmentCompat's preference screen, treating a null
 * preference as nothing to remove.
 */
package com.meldalio.joyn.common.extensions;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import kotlin.jvm.internal.Intrinsics;

public final class PreferenceExtensionsKt {

    public static final void removePreference(PreferenceFragmentCompat $receiver, Preference preference) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        // Null is skipped, so a lookup result can be passed in directly.
        if (preference != null) {
            $receiver.getPreferenceScreen().removePreference(preference);
        }
    }
}
