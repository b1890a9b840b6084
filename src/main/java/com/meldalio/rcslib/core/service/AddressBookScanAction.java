package com.meldalio.rcslib.core.service;

import b.f.b.k;
import b.m;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.ims.service.capability.CapabilityService;
import timber.log.Timber;

final class AddressBookScanAction extends k implements b.f.a.a_2 {
    /**
     * One shared instance, created in the static initializer. The action holds no state.
     */
    public static final AddressBookScanAction INSTANCE;

    @Override
    public final Object a() {
        Timber.v("Start initial address book scan");
        CapabilityService capabilityService;
        Core instance = Core.getInstance();
        // The Core or its capability service may be null. Then the scan is only logged and
        // skipped, and this call does not retry it.
        if (instance != null && (capabilityService = instance.getCapabilityService()) != null) {
            capabilityService.startInitialAddressBookScan();
        } else {
            Timber.w("Invalid address book scan. Core not available.");
        }
        return m.a;
    }

    AddressBookScanAction() {
        super(0);
    }

    static {
        AddressBookScanAction addressBookScanAction = new AddressBookScanAction();
        INSTANCE = addressBookScanAction;
    }
}
