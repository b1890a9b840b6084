package com.brasavik.rcs.utils.logger;

import android.util.Log;

/**
 * The core's logger: one per class name, written to android.util.Log under the class's simple name.
 * Tracing is activated while the platform logs the tag at INFO (its default); a tag set above that
 * (setprop log.tag.NAME WARN) turns the guarded traces of that class off.
 */
public class Logger {

    /** Direction of a traced exchange: sent or received. */
    public enum DIRECTION {
        SEND, RECEIVE
    }

    /** Android rejects longer tags on its older releases. */
    private static final int MAX_TAG_LENGTH = 23;

    private final String tag;

    private Logger(String name) {
        String simpleName = name.substring(name.lastIndexOf('.') + 1);
        tag = simpleName.length() > MAX_TAG_LENGTH ? simpleName.substring(0, MAX_TAG_LENGTH) : simpleName;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public boolean isActivated() {
        return Log.isLoggable(tag, Log.INFO);
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void debug(String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void info(String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void warn(String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public void warn(String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void error(String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
