/*
 * A no-argument function object that starts the initial address book scan on the core's capability
 * service. If the core or its capability service is not available, it logs a warning instead. It
 * always returns Unit, so callers get no signal of whether the scan started.
 */
package com.meldalio.rcslib.core.service;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.ims.service.capability.CapabilityService;
import timber.log.Timber;
import kotlin.jvm.functions.Function0;

final class AddressBookScanAction extends Lambda implements Function0 {
    /**
     * This is the one shared instance, built in the static initializer; the class keeps no state,
     * so reuse is harmless.
     */
    public static final AddressBookScanAction INSTANCE;

    @Override
    public final Object invoke() {
        Timber.v("Start initial address book scan");
        CapabilityService capabilityService;
        Core instance = Core.getInstance();
        // The service is assigned inside the condition, so it is only fetched when the core
        // instance is non-null.
        if (instance != null && (capabilityService = instance.getCapabilityService()) != null) {
            capabilityService.startInitialAddressBookScan();
        } else {
            Timber.w("Invalid address book scan. Core not available.");
        }
        return Unit.INSTANCE;
    }

    AddressBookScanAction() {
        // The value 0 is the function's arity, matching Function0.
        super(0);
    }

    static {
        AddressBookScanAction addressBookScanAction = new AddressBookScanAction();
        INSTANCE = addressBookScanAction;
    }
}
