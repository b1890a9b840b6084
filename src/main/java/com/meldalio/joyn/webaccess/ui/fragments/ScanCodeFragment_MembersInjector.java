package com.meldalio.joyn.webaccess.ui.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;

import com.meldalio.rcslib.chatsession.WebAccessManager;

public final class ScanCodeFragment_MembersInjector implements MembersInjector<ScanCodeFragment> {
    private final Provider<WebAccessManager> provider;

    private ScanCodeFragment_MembersInjector(Provider<WebAccessManager> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<ScanCodeFragment> create(Provider<WebAccessManager> provider) {
        return new ScanCodeFragment_MembersInjector(provider);
    }

    public final void injectMembers(ScanCodeFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.service = provider.get();
            return;
        }
    }
}
