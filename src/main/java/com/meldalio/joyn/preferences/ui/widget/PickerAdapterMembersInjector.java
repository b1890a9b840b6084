/*
 * Dagger members injector that fills the adapter's Picasso and EmojiManager fields from two
 * providers. create wraps the providers, and each injectMembers call fetches a value from each
 * provider with get() and assigns it directly to the adapter's fields, so whether instances are
 * shared depends on the providers.
 */
package com.meldalio.joyn.preferences.ui.widget;

import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PickerAdapterMembersInjector implements MembersInjector<PersonalizationPreferencesAdapter> {
    private static final boolean $assertionsDisabled = true;
    private final Provider<Picasso> picassoProvider;
    private final Provider<EmojiManager> rendererProvider;

    private PickerAdapterMembersInjector(Provider<Picasso> picassoProvider, Provider<EmojiManager> rendererProvider) {
        // The flag is a constant true, so each condition passes without testing the provider and
        // both are stored as given; a null provider fails only when get() is called in
        // injectMembers.
        if ($assertionsDisabled || picassoProvider != null) {
            this.picassoProvider = picassoProvider;
            if ($assertionsDisabled || rendererProvider != null) {
                this.rendererProvider = rendererProvider;
                return;
            }
            throw new AssertionError();
        }
        throw new AssertionError();
    }

    public static MembersInjector<PersonalizationPreferencesAdapter> create(Provider<Picasso> picassoProvider, Provider<EmojiManager> rendererProvider) {
        return new PickerAdapterMembersInjector(picassoProvider, rendererProvider);
    }

    @Override
    public final void injectMembers(PersonalizationPreferencesAdapter personalizationPreferencesAdapter) {
        if (personalizationPreferencesAdapter == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        personalizationPreferencesAdapter.picasso = (Picasso) this.picassoProvider.get();
        personalizationPreferencesAdapter.mediaMenuManager = (EmojiManager) this.rendererProvider.get();
    }
}
