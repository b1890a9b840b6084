package com.google.android.vending.expansion.downloader.impl;

/**
 * Stand-in for the expansion downloader's notification helper, under the short name the code calls
 * it by (see DownloaderService).
 */
public final class b_2 {
    private b_2() {
    }

    /** Gives the notification channel the download notifications go to. */
    public interface a_2 {
        String a();
    }
}
