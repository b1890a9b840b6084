/*
 * Dagger members injector that sets WebAccessActivity.service from a provider of WebAccessManager.
 */
package com.meldalio.joyn.webaccess.ui.activities;

import dagger.MembersInjector;

import com.meldalio.rcslib.chatsession.WebAccessManager;

import javax.inject.Provider;

public final class WebAccessActivityMembersInjector implements MembersInjector<WebAccessActivity> {

    private static final boolean $assertionsOff;
    private final Provider<WebAccessManager> serviceProvider;

    static {
        $assertionsOff = true;
    }

    private  WebAccessActivityMembersInjector(Provider<WebAccessManager> serviceProvider) {
        // The static block fixes $assertionsOff at true, so this null check is skipped and the
        // provider is stored as given.
        if(!$assertionsOff && serviceProvider == null) {
            throw new AssertionError();
        } else {
            this.serviceProvider = serviceProvider;
        }
    }

    public static MembersInjector<WebAccessActivity> create(Provider<WebAccessManager> serviceProvider) {
        return new  WebAccessActivityMembersInjector(serviceProvider);
    }

    @Override
    public final void injectMembers(WebAccessActivity instance) {
        if(instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The provider is asked on every injection, so the activity receives whatever instance
            // it returns at that moment.
            instance.service = this.serviceProvider.get();
        }
    }
}
