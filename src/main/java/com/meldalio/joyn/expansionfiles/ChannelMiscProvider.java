/*
 * Singleton b_2.a_2 whose a method returns the string channelMisc; ExtensionDownloaderService
 * hands out INSTANCE from j.
 */
package com.meldalio.joyn.expansionfiles;

import com.google.android.vending.expansion.downloader.impl.b_2;

final class ChannelMiscProvider implements b_2.a_2 {
    public static final ChannelMiscProvider INSTANCE;

    // Channel id
    @Override
    public final String a() {
        return "channelMisc";
    }

    static {
        ChannelMiscProvider provider = new ChannelMiscProvider();
        INSTANCE = provider;
    }
}
