package com.meldalio.joyn.webaccess.ui.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;

import com.meldalio.rcslib.chatsession.WebAccessManager;

public final class GenerateCodeFragment_MembersInjector implements MembersInjector<GenerateCodeFragment> {
    private final Provider<WebAccessManager> provider;

    private GenerateCodeFragment_MembersInjector(Provider<WebAccessManager> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<GenerateCodeFragment> create(Provider<WebAccessManager> provider) {
        return new GenerateCodeFragment_MembersInjector(provider);
    }

    public final void injectMembers(GenerateCodeFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.service = provider.get();
            return;
        }
    }
}
