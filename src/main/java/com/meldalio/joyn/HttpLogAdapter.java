package com.meldalio.joyn;

/**
 * Receives HTTP log lines from the chat client and hands each one unchanged to the "HttpClient"
 * logger.
 */
final class HttpLogAdapter implements okhttp3.logging.HttpLoggingInterceptor.Logger {
    final BaseModule module;
    
    HttpLogAdapter(final BaseModule module) {
        this.module = module;
    }
    
    @Override
    public final void log(final String message) {
        f.a.a_2.a("HttpClient").b(message);
    }
}
