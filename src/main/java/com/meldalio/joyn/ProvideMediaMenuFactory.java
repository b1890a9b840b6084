package com.meldalio.joyn;

import android.content.Context;

import com.meldalio.rcslib.ui.mediamenu.EmojiManager;

public final class ProvideMediaMenuFactory implements a.a.b_2 {

    private static final boolean assertionsDisabled;

    private final AppModule module;

    private final javax.a.a_2<Context> contextProvider;

    static {
        // Fixed to true, so neither null check in the constructor runs and null arguments are
        // stored as given.
        assertionsDisabled = true;
    }

    private ProvideMediaMenuFactory(AppModule module, javax.a.a_2<Context> contextProvider) {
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
    public final Object a() {
        Context context = contextProvider.a();
        return (EmojiManager) a.a.d_2.a(EmojiManager.initialize(context,
                context.getSharedPreferences("Joyn-Prefs-Recents", Context.MODE_PRIVATE),
                new MediaMenuCallbacks(module, context)),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<EmojiManager> create(AppModule module, javax.a.a_2<Context> contextProvider) {
        return new ProvideMediaMenuFactory(module, contextProvider);
    }

}
