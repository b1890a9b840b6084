/*
 * DownloaderService subclass that supplies its settings through overridden methods. g reads the
 * publisher key string resource through the application instance, h returns a fixed salt array, i
 * names ExtensionAlarmReceiver, and j returns the ChannelMiscProvider singleton.
 */
package com.meldalio.joyn.expansionfiles;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.google.android.vending.expansion.downloader.impl.b_2;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;

public final class ExtensionDownloaderService extends DownloaderService {
    public static final Companion COMPANION = new Companion((byte)0);
    private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // Publisher public key
    @Override
    public final String g() {
        // The string is read through RcsApplication.getInstance rather than this service's own
        // context, so the application instance must exist when g runs.
        String publicKey = RcsApplication.getInstance().getString(R.string.publisher_account_PUBLIC_KEY);
        return publicKey;
    }

    // Salt
    @Override
    public final byte[] h() {
        // The same array object is returned on every call, so a caller writing into it changes
        // what later calls see.
        return SALT;
    }

    // Alarm receiver class name
    @Override
    public final String i() {
        String name = ExtensionAlarmReceiver.class.getName();
        return name;
    }

    @Override
    public final b_2.a_2 j() {
        return ChannelMiscProvider.INSTANCE;
    }

    /**
     * Holds no state; the byte parameter only selects the public constructor, which delegates to
     * the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte defaultConstructorMarker) {
            this();
        }
    }
}
