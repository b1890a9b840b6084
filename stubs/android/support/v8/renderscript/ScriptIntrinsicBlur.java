/*
 * Blurs in plain Java on the calling thread, a horizontal then a vertical pass with clamped edges,
 * where the library uses the RenderScript runtime.
 */
package android.support.v8.renderscript;

/**
 * Stand-in for the support RenderScript blur intrinsic (see RenderScript): a Gaussian blur of each
 * ARGB channel, done in two passes, with the intrinsic's radius range (above 0, up to 25) and its
 * sigma of 0.4 * radius + 0.6.
 */
public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Empty here; the library's destroy frees the script's native object.
     */
    public void destroy() {
    }

    public void forEach(Allocation output) {
        int w = input.type.x;
        int h = input.type.y;
        int r = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, w, h, kernel, r, true);
        pass(tmp, output.pixels, w, h, kernel, r, false);
    }

    private static void pass(int[] src, int[] dst, int w, int h, float[] kernel, int r, boolean horizontal) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int sx = horizontal ? Math.min(w - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + k));
                    int p = src[sy * w + sx];
                    float f = kernel[k + r];
                    a += f * (p >>> 24);
                    red += f * ((p >> 16) & 0xFF);
                    g += f * ((p >> 8) & 0xFF);
                    b += f * (p & 0xFF);
                }
                dst[y * w + x] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
