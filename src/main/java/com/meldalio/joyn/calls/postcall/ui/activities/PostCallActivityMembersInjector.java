/*
 * Dagger members injector that supplies PostCallActivity's PostCallManager field from a provider.
 * The provider is held and queried again on every injection, so each call gets whatever instance
 * that provider returns.
 */
package com.meldalio.joyn.calls.postcall.ui.activities;

import javax.inject.Provider;

import com.meldalio.rcslib.core.api.calls.gsm.PostCallManager;

import dagger.MembersInjector;

public final class PostCallActivityMembersInjector implements MembersInjector<PostCallActivity> {
    private final Provider<PostCallManager> provider;

    private PostCallActivityMembersInjector(Provider<PostCallManager> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<PostCallActivity> create(Provider<PostCallManager> provider) {
        return new PostCallActivityMembersInjector(provider);
    }

    @Override
    public final void injectMembers(PostCallActivity instance) {
        // A null target fails with an explicit message instead of a later, less clear error.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.messageSender = provider.get();
        }
    }
}
