package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the app store's expansion file download service (the downloader library is served
 * by no registry, and there is no app store here): the store never has files for this app, so a
 * start ends the service at once. Subclasses give the licence key, salt, alarm receiver and
 * notification channel the real service asks for.
 */
public abstract class DownloaderService extends Service {
    /** The publisher's public key. */
    public abstract String g();

    /** The salt for the licence check's obfuscation. */
    public abstract byte[] h();

    /** The class name of the receiver that restarts downloads. */
    public abstract String i();

    /** The notification channel. */
    public abstract b_2.a_2 j();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
