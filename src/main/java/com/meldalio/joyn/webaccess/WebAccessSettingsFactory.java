/*
 * Makes a new WebAccessRcsSettings for the module on every get() call. The constructor is private,
 * so create() is the only way to get this factory.
 */
package com.meldalio.joyn.webaccess;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.meldalio.rcslib.chatsession.SessionInfo2;

public final class WebAccessSettingsFactory implements Factory<SessionInfo2> {

    private static final boolean assertionsOff;

    private final WebAccessModule module;

    private WebAccessSettingsFactory(WebAccessModule module) {
        // assertionsOff is always true, so this check never throws, and a null module is stored as
        // given.
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    @Override
    public final SessionInfo2 get() {
        WebAccessModule module = this.module;
        return Preconditions.checkNotNull(new WebAccessRcsSettings(module),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SessionInfo2> create(WebAccessModule module) {
        return new WebAccessSettingsFactory(module);
    }

    static {
        assertionsOff = true;
    }

}
