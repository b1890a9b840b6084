/*
 * Produces fully qualified names that insert a lazily resolved OEM name right after a fixed
 * package root, and reports the client vendor string. Every customizeClass and customizeString
 * overload ends in customizeString(Context, String), which calls initialize to read the OEM name
 * through OemConfiguration from the given or application context, then throws if it is still
 * unset. The OEM name is a static shared by all callers; once it is non-null it is never replaced.
 */
package com.brasavik.rcs.provider.settings;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brasavik.rcs.R;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.utils.HttpUtils;
import com.brasavik.rcs.utils.OemConfiguration;
import com.brasavik.rcs.utils.StringUtils;

/**
 * Builds package and class names under the "com.brasavik.rcs" root with the OEM name inserted
 * after it. The OEM name is resolved once and then kept.
 */
public class OemCustomization {

    private static final String ROOT = "com.brasavik.rcs";

    private static String OEM;

    public static String customizeClass(Context ctx, Class clazz) {
        // The full class name is used, so a class already under the root gets the OEM inserted
        // after the root instead of a second root prepended.
        return customizeString(ctx, clazz.getName());
    }

    public static String customizeClass(Class clazz) {
        return customizeString(clazz.getName());
    }

    /**
     * Only the simple class name is used. For example, oem "a", class Foo and OEM "x" give
     * "com.brasavik.rcs.x.a.Foo".
     */
    public static String customizeClass(String oem, Class clazz) {

        String simpleName = clazz.getSimpleName();
        return customizeString(oem, simpleName);
    }

    public static String customizeString() {
        // An empty suffix yields just the root plus the OEM, e.g. "com.brasavik.rcs.x".
        return customizeString("");
    }

    public static String customizeString(@Nullable Context ctx, String mod) {
        initialize(ctx);
        if (OEM == null) {
            throw new IllegalStateException("OemCustomization cannot be accessed before OEM is set");
        }
        // A null or empty suffix falls through to the bare root plus OEM.
        if (mod != null && mod.length() > 0) {
            // The OEM goes right after the root. For example, "com.brasavik.rcs.core.Foo" with
            // OEM "x" becomes "com.brasavik.rcs.x.core.Foo".
            if (mod.contains(ROOT)) {
                // String.replace rewrites every occurrence of the root, not only a leading one.
                return mod.replace(ROOT, ROOT + "." + OEM);
            } else {
                return ROOT + "." + OEM + "." + mod;
            }
        }
        return ROOT + "." + OEM;
    }

    public static String customizeString(String mod) {
        return customizeString((Context) null, mod);
    }

    public static String customizeString(String oem, String mod) {
        return customizeString(oem + "." + mod);
    }

    public static String getClientVendor() {
        return getClientVendor(null);
    }

    public static String getClientVendor(Context ctx) {
        // A non-empty faked vendor in RcsSettings overrides the resource value and is returned
        // without URL encoding.
        if (TextUtils.isEmpty(RcsSettings.getInstance().getFakedClientVendor())) {
            if (ctx == null) {
                ctx = AndroidFactory.getApplicationContext();
            }
            String vendor = ctx.getString(R.string.rcs_client_vendor);
            if (StringUtils.isEmpty(vendor)) {
                // An empty resource value is replaced by "unknown" before encoding.
                vendor = "unknown";
            }
            return HttpUtils.encodeURL(vendor, 4);
        } else {
            return RcsSettings.getInstance().getFakedClientVendor();
        }
    }

    public static String getOem() {
        // Can return null when no context is available to resolve the OEM name.
        initialize(null);
        return OEM;
    }

    public static void initialize(@Nullable Context ctx) {
        if (OEM == null) {
            if (ctx == null) {
                ctx = AndroidFactory.getApplicationContext();
            }
            // With no context at all OEM stays null, and the next customizeString call throws.
            if (ctx != null) {
                OEM = new OemConfiguration(ctx).getName();
            }
        }
    }
}
