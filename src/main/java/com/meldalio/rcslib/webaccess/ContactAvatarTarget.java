/*
 * Reports the result of an avatar load for a known contact to a caller's callback, on top of the
 * photo-size tracking its parent performs. On success and on failure the parent handler runs
 * first: it removes the target from the pending list and updates the stored photo size. Then, if a
 * callback was given, it receives the contact's background color and the bitmap, which is null on
 * failure.
 */
package com.meldalio.rcslib.webaccess;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessContacts;

final class ContactAvatarTarget extends WebContactsService.ContactPhotoTarget {

    final WebContactsService owner;
    final IWebAccessContacts.AvatarLoadedCallback callback;

    ContactAvatarTarget(WebContactsService owner, long contactId, IWebAccessContacts.AvatarLoadedCallback callback) {
        // ContactPhotoTarget is an inner class of WebContactsService, so its constructor needs an
        // enclosing instance; the qualified super call binds it to owner.
        owner.super(contactId);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom e) {
        super.onBitmapLoaded(b, e);
        if (callback != null) callback.onAvatarLoaded((owner.getContactBackgroundColor(contactId)), b);
    }

    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {
        super.onBitmapFailed(errorDrawable);
        if (callback != null) callback.onAvatarLoaded(owner.getContactBackgroundColor(contactId), null);
    }
}
