/*
 * Draws a pencil stroke by stamping small textured bitmaps along the touch path. The base class
 * handles each touch first. A touch-down then adds one dot at the finger, and each move measures
 * the whole path and adds dots at even spacing. draw() stamps each dot not yet drawn with one of
 * three textures, tinted to the current color, and drops the dots once the stroke is finished.
 */
package com.meldalio.joyn.malmal.ui.widget.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.joyn.malmal.MalmalTool;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** Tool that represents pencil. */
public final class PencilTool extends FreehandStrokeView {
    private Context context;

    private List<Bitmap> brushBitmaps;

    private Random random;

    /**
     * Keeps insertion order and holds no two dots at the same position. A point sampled again on a
     * later move keeps its first entry and drawn flag, so it is not stamped twice.
     */
    private Set<StrokeDot> dots = new LinkedHashSet<>(100);
    @Override
    protected final Paint createPaint() {
        return new Paint();
    }

    public PencilTool(final Context context, int size, int color) {
        super();

        this.context = context;
        // The list, context and random source must exist before setStrokeWidth runs, because a
        // width change clears the list and loads the textures again.
        this.brushBitmaps = new ArrayList<>(3);
        this.random = new Random();

        setStrokeWidth(size);
        setColor(color);
    }

    @Override
    public final void setStrokeWidth(int width) {
        // Compares before the base class stores the new width, so the textures are rescaled only
        // when the size actually changes.
        boolean changed = this.paint.getStrokeWidth() != width;

        super.setStrokeWidth(width);

        if (changed) {
            brushBitmaps.clear();

            loadBrush(R.drawable.malmal_pencil_brush);
            loadBrush(R.drawable.malmal_pencil_brush2);
            loadBrush(R.drawable.malmal_pencil_brush3);
        }
    }

    @Override
    public final void setColor(int color) {
        // SRC_IN keeps each texture's alpha and replaces its color, so the grain stays and takes
        // the chosen color.
        this.paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    @Override
    public final void draw(@NonNull final Canvas canvas) {
        // For a finished stroke the dots are dropped without being stamped in this call, and the
        // next stroke starts with an empty set.
        if (finished) {
            dots.clear();
            finished = false;
        } else if (!dots.isEmpty()) {
            for (StrokeDot dot : dots) {
                if (!dot.drawn) {
                    // Picks one of the three loaded textures for each dot to vary the grain.
                    int brushIndex = random.nextInt(3);
                    canvas.drawBitmap(brushBitmaps.get(brushIndex), dot.posX, dot.posY, getPaint());
                    dot.drawn = true;
                }
            }
        }

        drawPoints(canvas);
    }

    @Override
    public final MalmalTool getStrokeModel() {
        return MalmalTool.Pencil;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        boolean res = super.onTouch(v, event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float eventX = event.getX();
                float eventY = event.getY();

                dots.add(createDot(eventX, eventY));
                break;
            case MotionEvent.ACTION_MOVE:
                PathMeasure measure = new PathMeasure(getPath(), false);

                // Samples every width / 1.8 from the start of the path. Width 9 and length 54 give
                // spacing 5 and count int(10.8) = 10, so dots fall at 5, 10, … 45. The touch-down
                // dot covers distance 0, and a zero width yields no dots.
                float space = paint.getStrokeWidth() / 1.8f;
                float pos[] = new float[] { 0, 0 };

                int brushesCount = paint.getStrokeWidth() > 0 ? (int)(1.8f * measure.getLength() / paint.getStrokeWidth()) : 0;

                for (int i = 1; i < brushesCount; ++i) {
                    measure.getPosTan(i * space, pos, null);

                    dots.add(createDot(pos[0], pos[1]));
                }

                break;
        }

        return res;
    }

    private StrokeDot createDot(float eventX, float eventY) {
        float strokeSize = paint.getStrokeWidth() / 2;
        // Bitmaps are placed by their top-left corner, so the point is shifted by half the width.
        // With width 9, (100, 100) becomes (95.5, 95.5), which centres the texture.
        return new StrokeDot(eventX - strokeSize, eventY - strokeSize);
    }

    private void loadBrush(final int resId) {
        int strokeWidth = (int)getPaint().getStrokeWidth();
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), resId);

        // Scales each texture to a width × width square, with the width truncated to an int.
        brush = Bitmap.createScaledBitmap(brush, strokeWidth, strokeWidth, true);
        brushBitmaps.add(brush);
    }

    /** Represents brush point. */
    private final class StrokeDot {
        private float posX;
        private float posY;

        /** Stroke will be marked as drawn only once. */
        private boolean drawn = false;

        private StrokeDot(float posX, float posY) {
            this.posX = posX;
            this.posY = posY;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            StrokeDot strokeDot = (StrokeDot)o;

            if (Float.compare(strokeDot.posX, posX) != 0) {
                return false;
            }

            if (Float.compare(strokeDot.posY, posY) != 0) {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode() {
            int result = (posX != +0.0f ? Float.floatToIntBits(posX) : 0);
            result = 31 * result + (posY != +0.0f ? Float.floatToIntBits(posY) : 0);
            return result;
        }
    }
}
