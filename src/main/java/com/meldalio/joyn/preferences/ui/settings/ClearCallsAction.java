/*
 * Confirm callback that first disables the clear-calls preference so it cannot be pressed again,
 * then calls EnrichedCallLog.Calls.deleteAll with the application context obtained from
 * AndroidFactory.
 */
package com.meldalio.joyn.preferences.ui.settings;

import android.support.v7.preference.Preference;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ClearCallsAction extends Lambda implements Function0 {

    final ServiceSettingsFragment fragment;

    @Override
    public final Object invoke() {
        Preference clearCalls = this.fragment.findPreference((CharSequence)"joyn_preferences_clear_calls");
        clearCalls.setEnabled(false);
        EnrichedCallLog.Calls.deleteAll(AndroidFactory.getApplicationContext());
        return Unit.INSTANCE;
    }

    ClearCallsAction(final ServiceSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
