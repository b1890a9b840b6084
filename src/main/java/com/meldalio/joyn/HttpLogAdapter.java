/*
 * Sends each line from OkHttp's logging interceptor to Timber at debug level under the HttpClient
 * tag.
 */
package com.meldalio.joyn;

import timber.log.Timber;

final class HttpLogAdapter implements okhttp3.logging.HttpLoggingInterceptor.Logger {
    final BaseModule module;
    
    HttpLogAdapter(final BaseModule module) {
        this.module = module;
    }
    
    @Override
    public final void log(final String message) {
        Timber.tag("HttpClient").d(message);
    }
}
