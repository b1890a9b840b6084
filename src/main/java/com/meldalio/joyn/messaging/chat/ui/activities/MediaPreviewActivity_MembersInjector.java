package com.meldalio.joyn.messaging.chat.ui.activities;

import com.squareup.picasso.Picasso;

/**
 * Injects the Picasso instance into MediaPreviewActivity.picasso.
 */
public final class MediaPreviewActivity_MembersInjector implements a.a_2<MediaPreviewActivity> {
    private static final boolean $assertionsDisabled;
    private final javax.a.a_2<Picasso> picassoProvider;

    static {
        $assertionsDisabled = true;
    }

    private MediaPreviewActivity_MembersInjector(javax.a.a_2<Picasso> picassoProvider) {
        // $assertionsDisabled is always true, so this check never throws and a null provider is
        // stored as is.
        if ($assertionsDisabled || picassoProvider != null) {
            this.picassoProvider = picassoProvider;
            return;
        }
        throw new AssertionError();
    }

    public static a.a_2<MediaPreviewActivity> create(javax.a.a_2<Picasso> picassoProvider) {
        return new MediaPreviewActivity_MembersInjector(picassoProvider);
    }

    @Override
    public final void a(MediaPreviewActivity mediaPreviewActivity) {
        // A null activity fails with an NPE before the provider is queried.
        if (mediaPreviewActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        mediaPreviewActivity.picasso = this.picassoProvider.a();
    }
}
