package android.support.v8.renderscript;

/**
 * Stand-in for the support RenderScript element (see RenderScript): the one pixel layout the
 * scripts here handle, four unsigned bytes per pixel.
 */
public class Element {
    private static final Element U8_4 = new Element();

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
