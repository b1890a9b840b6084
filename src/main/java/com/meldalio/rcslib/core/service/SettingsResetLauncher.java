package com.meldalio.rcslib.core.service;

import b.f.b.k;
import b.m;

import com.meldalio.rcslib.core.CoreDispatcher;
import timber.log.Timber;

/**
 * Callback run after the core settings are reset. It restarts the services and does not use owner.
 */
final class SettingsResetLauncher extends k implements b.f.a.a_2 {
    final CoreEventHandler owner;

    @Override
    public final Object a() {
        Timber.d("Core settings reseted, launch RCS service");
        CoreDispatcher.startServices(false, 3);
        return m.a;
    }

    SettingsResetLauncher(CoreEventHandler owner) {
        super(0);
        this.owner = owner;
    }
}
