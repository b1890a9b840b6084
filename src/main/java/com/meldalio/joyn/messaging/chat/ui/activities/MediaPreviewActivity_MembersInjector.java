/*
 * Dagger members injector that fills MediaPreviewActivity's picasso field from a provider; create
 * builds it and injectMembers sets the field each time it is called.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.squareup.picasso.Picasso;

public final class MediaPreviewActivity_MembersInjector implements dagger.MembersInjector<MediaPreviewActivity> {
    private static final boolean $assertionsDisabled;
    private final javax.inject.Provider<Picasso> picassoProvider;

    static {
        // The flag is fixed to true, so the null check in the constructor never throws
        // AssertionError.
        $assertionsDisabled = true;
    }

    private MediaPreviewActivity_MembersInjector(javax.inject.Provider<Picasso> picassoProvider) {
        if ($assertionsDisabled || picassoProvider != null) {
            this.picassoProvider = picassoProvider;
            return;
        }
        throw new AssertionError();
    }

    public static dagger.MembersInjector<MediaPreviewActivity> create(javax.inject.Provider<Picasso> picassoProvider) {
        return new MediaPreviewActivity_MembersInjector(picassoProvider);
    }

    @Override
    public final void injectMembers(MediaPreviewActivity mediaPreviewActivity) {
        if (mediaPreviewActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // A fresh get() is made on every injection; whether it returns a shared instance depends
        // on the provider.
        mediaPreviewActivity.picasso = this.picassoProvider.get();
    }
}
