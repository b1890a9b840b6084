/*
 * Supplies contact pictures and colors to WebContactsService as its ContactsDataSource, passing
 * each lookup on to static avatar helpers. Photo URIs are built either from a contact id or from a
 * number, both at AVATAR size with the same true flag. The color for a number comes from
 * ContactAvatarDrawable.
 */
package com.meldalio.joyn.webaccess;

import android.net.Uri;

import com.meldalio.joyn.contacts.profile.ui.BaseAvatarDrawable;
import com.meldalio.joyn.contacts.profile.ui.ContactAvatarDrawable;
import com.meldalio.joyn.contacts.profile.ui.ContactPictureHandler;
import com.meldalio.rcslib.webaccess.WebContactsService;

final class ContactPictureProvider implements WebContactsService.ContactsDataSource {

    final WebAccessModule module;

    ContactPictureProvider(WebAccessModule module) {
        this.module = module;
    }

    @Override
    public final Uri getPhotoUri(long id) {
        return ContactPictureHandler.buildIdUri(id, BaseAvatarDrawable.AvatarSize.AVATAR, true);
    }

    @Override
    public final int getColorForNumber(String msisdn) {
        return ContactAvatarDrawable.colorFor(msisdn);
    }

    @Override
    public final Uri getPhotoUriForNumber(String msisdn) {
        return ContactPictureHandler.buildNumberUri(msisdn, BaseAvatarDrawable.AvatarSize.AVATAR, true);
    }

}
