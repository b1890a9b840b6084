/*
 * Builds an EmojiManager on each get(). It takes a Context from the injected provider and opens
 * the private "Joyn-Prefs-Recents" shared preferences. It passes both, together with a
 * MediaMenuCallbacks size source, to EmojiManager.initialize and rejects a null result.
 */
package com.meldalio.joyn;

import android.content.Context;

import com.meldalio.rcslib.ui.mediamenu.EmojiManager;

public final class ProvideMediaMenuFactory implements dagger.internal.Factory {

    private static final boolean assertionsDisabled;

    private final AppModule module;

    private final javax.inject.Provider<Context> contextProvider;

    static {
        // Fixed to true, so the null checks in the constructor never throw, and a null module or
        // provider is stored as given.
        assertionsDisabled = true;
    }

    private ProvideMediaMenuFactory(AppModule module, javax.inject.Provider<Context> contextProvider) {
        if (assertionsDisabled || module != null) {
            this.module = module;
            if (assertionsDisabled || contextProvider != null) {
                this.contextProvider = contextProvider;
            } else {
                throw new AssertionError();
            }
        } else {
            throw new AssertionError();
        }
    }

    @Override
    public final Object get() {
        Context context = contextProvider.get();
        // checkNotNull throws a NullPointerException with this message if initialize returns null.
        return dagger.internal.Preconditions.checkNotNull(EmojiManager.initialize(context,
                context.getSharedPreferences("Joyn-Prefs-Recents", Context.MODE_PRIVATE),
                new MediaMenuCallbacks(module, context)),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The only way to obtain the factory, because the constructor is private.
     */
    public static dagger.internal.Factory<EmojiManager> create(AppModule module, javax.inject.Provider<Context> contextProvider) {
        return new ProvideMediaMenuFactory(module, contextProvider);
    }

}
