/*
 * A base class for floating panels: a FrameLayout given an elevation from a dimension resource and
 * a rounded background. Before Lollipop, ShadowDrawable paints a white rounded rectangle with a
 * shadow layer. Software rendering is used so that the shadow is drawn, and padding equal to the
 * elevation keeps children off the shadow. From Lollipop on, a background drawable and the
 * platform elevation are used instead. initContent runs last in the constructor, after elevation
 * and cornerRadius are set, so subclasses build their views then.
 */
package com.meldalio.joyn.common.ui.widget.floating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;

public abstract class Content extends FrameLayout {

    private float elevation;

    private float cornerRadius;

    public Content(Context context) {
        super(context);
        elevation = getResources().getDimensionPixelSize(R.dimen.fab_elevation_lollipop);
        cornerRadius = defaultCornerRadius();
        if (IntentLauncher.isBeforeLollipop()) {
            // The drawable insets its rectangle by the same elevation used for padding below, so
            // content and shadow line up.
            ShadowDrawable drawable = new ShadowDrawable(cornerRadius, elevation);
            setBackground(drawable);
            setLayerType(LAYER_TYPE_SOFTWARE, drawable.getPaint());
            setPadding((int) elevation, (int) elevation, (int) elevation, (int) elevation);
        } else {
            setBackgroundResource(R.drawable.bg_floating_menu_content);
            setTranslationZ(elevation);
            setElevation(elevation);
        }
        initContent(context);
    }

    /**
     * This is called from the Content constructor, before any subclass field initializers run. An
     * override must not rely on its own fields.
     */
    protected float defaultCornerRadius() {
        return getResources().getDimensionPixelSize(R.dimen.precall_overlay_label_corner_radius);
    }

    /**
     * Also called during construction, so subclass fields with initializers still hold defaults
     * here.
     */
    protected abstract void initContent(Context context);

    public final float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public float getElevation() {
        return elevation;
    }

    private static final class ShadowDrawable extends Drawable {

        private float cornerRadius;

        private float shadowRadius;

        private Paint paint;

        private RectF bounds = new RectF();

        private static final int shadowColor = Color.parseColor("#1A000000");

        public ShadowDrawable(float cornerRadius, float elevation) {
            this.cornerRadius = cornerRadius;
            shadowRadius = elevation;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setDither(true);
            // Blur is half the elevation, and the x and y offsets are a quarter and a third of it;
            // elevation 12 gives blur 6, dx 3 and dy 4.
            paint.setShadowLayer(elevation / 2, elevation / 4, elevation / 3, shadowColor);
        }

        public final Paint getPaint() {
            return paint;
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Rounded corners and the shadow leave parts of the bounds uncovered or partly
            // covered.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public final void draw(Canvas canvas) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }

        @Override
        protected final void onBoundsChange(Rect bounds) {
            // Shrinks the drawn rectangle by shadowRadius on each side so the shadow fits inside
            // the bounds. For example, bounds 0,0,200,100 with elevation 8 become 8,8,192,92.
            this.bounds.set(bounds);
            this.bounds.inset(shadowRadius, shadowRadius);
            super.onBoundsChange(bounds);
        }
    }
}
