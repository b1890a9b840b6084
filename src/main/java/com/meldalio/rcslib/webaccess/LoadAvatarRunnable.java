/*
 * Starts a Picasso load of one image URI into one avatar target. WebContactsService posts it to
 * its main-looper handler, so the request is issued from the main thread.
 */
package com.meldalio.rcslib.webaccess;

import android.net.Uri;

final class LoadAvatarRunnable implements Runnable {

    final WebContactsService owner;
    final Uri uri;
    final WebContactsService.BaseAvatarTarget target;

    LoadAvatarRunnable(WebContactsService owner, Uri uri, WebContactsService.BaseAvatarTarget target) {
        this.owner = owner;
        this.uri = uri;
        this.target = target;
    }

    @Override
    public final void run() {
        owner.manager.getPicasso().load(uri).into(target);
    }
}
