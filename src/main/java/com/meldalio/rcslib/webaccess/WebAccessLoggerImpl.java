package com.meldalio.rcslib.webaccess;

import com.calmetra.wmc.webaccess.interfaces.IWebAccessLogger;

import timber.log.Timber;

/**
 * Class which implements general Logger methods to Web Access plugin.
 */
public final class WebAccessLoggerImpl implements IWebAccessLogger {
    @Override
    public void debug(String tag, String message) {
        // The positional slots put the tag in brackets before the message, e.g. tag "UI" and
        // "open" give "[UI] open".
        Timber.d("[%1$s] %2$s", tag, message);
    }
}
