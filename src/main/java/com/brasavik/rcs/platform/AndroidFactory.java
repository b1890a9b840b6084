package com.brasavik.rcs.platform;

import android.content.Context;

import com.brasavik.rcs.platform.file.AndroidFileFactory;
import com.brasavik.rcs.platform.file.FileFactory;
import com.brasavik.rcs.platform.network.NetworkFactory;
import com.brasavik.rcs.platform.registry.RegistryFactory;

/**
 * Android platform: holds the application context and hands the file, network and registry
 * factories to the core once the context is known.
 */
public class AndroidFactory {

    /**
     * Android application context
     */
    private static Context context = null;

    /**
     * Returns the application context
     *
     * @return Context or null before setApplicationContext has run
     */
    public static Context getApplicationContext() {
        return context;
    }

    /**
     * Returns the package name of the application
     *
     * @return Package name
     */
    public static String getApplicationPackageName() {
        return context.getPackageName();
    }

    /**
     * Sets the application context and loads the platform factories on it. Calling it again with
     * another context replaces the context; the factories read it on each use.
     *
     * @param ctx Application context
     */
    public static void setApplicationContext(Context ctx) {
        context = ctx;
        FileFactory.loadFactory(new AndroidFileFactory());
        NetworkFactory.loadFactory(new NetworkFactory());
        RegistryFactory.loadFactory(new RegistryFactory());
    }
}
