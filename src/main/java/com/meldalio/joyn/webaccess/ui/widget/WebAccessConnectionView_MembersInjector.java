package com.meldalio.joyn.webaccess.ui.widget;

import javax.inject.Provider;

import dagger.MembersInjector;

import com.meldalio.rcslib.chatsession.WebAccessManager;

public final class WebAccessConnectionView_MembersInjector implements MembersInjector<WebAccessConnectionView> {
    private final Provider<WebAccessManager> provider;

    private WebAccessConnectionView_MembersInjector(Provider<WebAccessManager> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<WebAccessConnectionView> create(Provider<WebAccessManager> provider) {
        return new WebAccessConnectionView_MembersInjector(provider);
    }

    public final void injectMembers(WebAccessConnectionView instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.connectionManager = provider.get();
            return;
        }
    }
}
