package com.meldalio.joyn.webaccess.ui.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;

import com.meldalio.rcslib.chatsession.WebAccessManager;

public final class LogoutFragment_MembersInjector implements MembersInjector<LogoutFragment> {
    private final Provider<WebAccessManager> provider;

    private LogoutFragment_MembersInjector(Provider<WebAccessManager> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<LogoutFragment> create(Provider<WebAccessManager> provider) {
        return new LogoutFragment_MembersInjector(provider);
    }

    public final void injectMembers(LogoutFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.service = provider.get();
            return;
        }
    }
}
