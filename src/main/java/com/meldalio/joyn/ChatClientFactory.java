package com.meldalio.joyn;

public final class ChatClientFactory implements dagger.internal.Factory
{
    private static final boolean $assertionsDisabled;
    private final BaseModule module;
    
    static {
        $assertionsDisabled = true;
    }
    
    private ChatClientFactory(final BaseModule module) {
        if (!ChatClientFactory.$assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }
    
    public static dagger.internal.Factory<c.aa> create(final BaseModule baseModule) {
        return new ChatClientFactory(baseModule);
    }
    
    /**
     * Each call builds a new interceptor around a new HttpLogAdapter and a new c.aa.a_2 before
     * producing the result; nothing is cached here.
     */
    @Override
    public final Object get() {
        final BaseModule module = this.module;
        final c.b.a_2 loggingInterceptor = new c.b.a_2(new HttpLogAdapter(module));
        return (c.aa)dagger.internal.Preconditions.checkNotNull(new c.aa.a_2().a(loggingInterceptor).c(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
