package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the support RenderScript context (no registry serves the support renderscript
 * library, and its native runtime cannot run here): the scripts it makes run in plain Java.
 */
public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
