/*
 * Dagger members injector that fills the package-visible picasso field of a ChatRecyclerView from
 * a Provider; create builds one per provider, and each injectMembers call takes the value from the
 * provider's get.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.squareup.picasso.Picasso;

public final class ChatRecyclerViewInjector implements MembersInjector<ChatRecyclerView> {
    private static final boolean $assertionsOff;
    static {
        $assertionsOff = true;
    }

    private final Provider<Picasso> picassoProvider;

    private ChatRecyclerViewInjector(Provider<Picasso> picassoProvider) {
        if (!$assertionsOff && picassoProvider == null) {
            throw new AssertionError();
        }
        this.picassoProvider = picassoProvider;
    }

    public static MembersInjector<ChatRecyclerView> create(Provider<Picasso> picassoProvider) {
        return new ChatRecyclerViewInjector(picassoProvider);
    }

    @Override
    public final void injectMembers(ChatRecyclerView instance) {
        // A null view is rejected with a NullPointerException before the provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.picasso = picassoProvider.get();
    }
}
