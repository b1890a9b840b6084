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
    
    public static dagger.internal.Factory<okhttp3.OkHttpClient> create(final BaseModule baseModule) {
        return new ChatClientFactory(baseModule);
    }
    
    /**
     * Each call builds a new interceptor around a new HttpLogAdapter and a new OkHttpClient.Builder before
     * producing the result; nothing is cached here.
     */
    @Override
    public final Object get() {
        final okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor(new HttpLogAdapter(this.module));
        return dagger.internal.Preconditions.checkNotNull(new okhttp3.OkHttpClient.Builder().addInterceptor(loggingInterceptor).build(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
