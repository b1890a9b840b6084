package android.support.v8.renderscript;

/**
 * Stand-in for the support RenderScript type (see RenderScript): the size of a two-dimensional
 * allocation.
 */
public class Type {
    final int x;
    final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
