package com.meldalio.joyn.malmal.ui.widget.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.meldalio.joyn.malmal.MalmalTool;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Can draw a 'freehand stroke' in a canvas with the touch/mouse pointer.
 */
public abstract class FreehandStrokeView implements View.OnTouchListener {
    protected boolean dotMode;
    private List<PointF> points = new ArrayList<>();

    protected float lastX;
    protected float lastY;

    protected boolean finished;

    protected Paint paint;
    protected Path path;

    /**
     * createPaint() runs inside this constructor, before subclass field initializers, so it must
     * not rely on subclass fields.
     */
    protected FreehandStrokeView() {
        this.paint = createPaint();
        this.path = new Path();
    }

    protected abstract Paint createPaint();

    /**
     * Sets the stroke width in pixels.
     */
    public void setStrokeWidth(int widthPx) {
        // createPaint() may return null; the setting is then skipped.
        if (paint != null) {
            paint.setStrokeWidth(widthPx);
        }
    }

    /**
     * Draw the freehand stroke to the provided canvas.
     * @param canvas The canvas to draw to.
     */
    public void draw(@NonNull Canvas canvas) {
        // After a touch ends, the last segment is closed to the final touch point, or a single dot
        // is drawn if no move reached the threshold. The live path is then cleared for the next
        // stroke.
        if (finished) {
            if (dotMode) {
                canvas.drawPoint(lastX, lastY, paint);
            } else {
                path.lineTo(lastX, lastY);
                canvas.drawPath(path, paint);
            }
            path.reset();
            finished = false;
        } else {
            // Stored points take precedence over the live touch path.
            if (!drawPoints(canvas)) {
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Sets the points of the freehand stroke to draw.
     * @param points The points that will be drawn.
     */
    public final void setPoints(@NonNull PointF... points) {
        if (CollectionUtils.isEmpty(points)) {
            this.points = new ArrayList<>();
        } else {
            // Arrays.asList keeps the caller's array as backing store, so the list is fixed-size
            // and later changes to that array show up here.
            this.points = Arrays.asList(points);
        }
    }

    public abstract MalmalTool getStrokeModel();

    public void setColor(@ColorInt int color) {
        if (paint != null) {
            paint.setColor(color);
        }
    }

    /**
     * Draws the freehand stroke using the existing points.
     * <p/>
     * <strong>Caution:</strong> the point coordinates are relative to the desired canvas' size
     * (both canvas.getHeight() and canvas.getWidth()) methods, so it is important to ensure that any drawing
     * takes place after that the canvas's size is available; otherwise it will yield wrong results.
     * @param canvas The canvas to draw to.
     * @return True if the strokes were redrawn, false otherwise.
     */
    protected final boolean drawPoints(@NonNull Canvas canvas) {
        if (CollectionUtils.isEmpty(this.points)) {
            return false;
        }

        path.reset();

        float nextX;
        float nextY;

        // Points are fractions of the canvas size: x 0.5 on an 800 px wide canvas lands at 400.
        lastX = points.get(0).x * canvas.getWidth();
        lastY = points.get(0).y * canvas.getHeight();

        // A single point is drawn as a dot, with no path.
        if (points.size() == 1) {
            canvas.drawPoint(lastX, lastY, this.paint);
            return true;
        } else {
            path.moveTo(lastX, lastY);
        }

        // Each point but the last is a control point, and the curve ends halfway to the next
        // point: from (0,0) toward (10,20) it ends at (5,10). With exactly two points the first
        // point is the only control point, so a straight line joins them.
        for (int i = 1; i < points.size(); i++) {
            nextX = points.get(i).x * canvas.getWidth();
            nextY = points.get(i).y * canvas.getHeight();

            path.quadTo(lastX, lastY, (lastX + nextX) / 2.0f, (lastY + nextY) / 2.0f);

            lastX = nextX;
            lastY = nextY;
        }

        nextX = points.get(points.size() - 1).x * canvas.getWidth();
        nextY = points.get(points.size() - 1).y * canvas.getHeight();

        // There is no later point to average with, so the last point is joined with a straight
        // line.
        path.lineTo(nextX, nextY);
        canvas.drawPath(path, paint);
        path.reset();

        return true;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final Paint getPaint() {
        return paint;
    }

    public final Path getPath() {
        return path;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x;
        float y;
        switch (event.getAction()) {
            // A new stroke starts in dot mode until a move reaches the threshold.
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                finished = false;
                dotMode = true;
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                y = event.getY();

                // moves smaller than 4 pixels in both directions are ignored
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                // Skipped moves leave lastX/lastY unchanged, so small steps add up until one is 4
                // px from the last accepted point. (3,3) is ignored; (4,0) is accepted.
                if (dx >= 4 || dy >= 4) {
                    path.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
                    lastX = x;
                    lastY = y;
                    dotMode = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The final segment is added in draw(), which also clears this flag.
                finished = true;
                return true;
            // Other actions are not consumed and leave the stroke state as it is.
            default:
                return false;
        }
    }
}
