/*
 * A no-argument function object run after the core settings have been reset. It starts the RCS
 * services again through CoreDispatcher and returns Unit.
 */
package com.meldalio.rcslib.core.service;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.meldalio.rcslib.core.CoreDispatcher;
import timber.log.Timber;
import kotlin.jvm.functions.Function0;

final class SettingsResetLauncher extends Lambda implements Function0 {
    final CoreEventHandler owner;

    @Override
    public final Object invoke() {
        Timber.d("Core settings reseted, launch RCS service");
        CoreDispatcher.startServices(false, 3);
        return Unit.INSTANCE;
    }

    /**
     * The owning event handler is kept in a field, but invoke does not read it.
     */
    SettingsResetLauncher(CoreEventHandler owner) {
        super(0);
        this.owner = owner;
    }
}
