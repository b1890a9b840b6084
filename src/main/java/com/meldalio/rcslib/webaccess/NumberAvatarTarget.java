/*
 * Delivers an avatar looked up by phone number to a caller's callback. It records no photo size:
 * the parent handler only removes it from the pending list. Then, if a callback was given, it
 * receives the number's background color and the bitmap, which is null when loading fails.
 */
package com.meldalio.rcslib.webaccess;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessContacts;

final class NumberAvatarTarget extends WebContactsService.BaseAvatarTarget {

    final WebContactsService owner;
    final IWebAccessContacts.AvatarLoadedCallback callback;
    final String number;

    NumberAvatarTarget(WebContactsService owner, IWebAccessContacts.AvatarLoadedCallback callback, String number) {
        // BaseAvatarTarget is an inner class, so the qualified super call binds this target to
        // owner as its enclosing instance.
        owner.super();
        this.owner = owner;
        this.callback = callback;
        this.number = number;
    }

    @Override
    public final void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom e) {
        super.onBitmapLoaded(b, e);
        if (callback != null) callback.onAvatarLoaded(owner.getNumberBackgroundColor(number), b);
    }

    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {
        super.onBitmapFailed(errorDrawable);
        if (callback != null) callback.onAvatarLoaded(owner.getNumberBackgroundColor(number), null);
    }
}
