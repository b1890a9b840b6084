/*
 * Gives a floating action menu its raised body, a frame layout with rounded corners and a shadow.
 * Before Lollipop the constructor sets a ShadowDrawable as the background and switches to a
 * software layer so the drawable's shadow layer is rendered. It then pads the view by the
 * elevation so that children sit inside the drawn shape. From Lollipop on it uses a background
 * resource and platform elevation instead. Subclasses add their views in initContent, which the
 * constructor calls last.
 */
package com.meldalio.joyn.common.ui.widget.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;

/**
 * Represents content body of Floating Action Menu.
 * If supported, acquires translation Z axis.
 */
public abstract class FloatActionContent extends FrameLayout {

    /**
     * Elevation in whole pixels; on older platforms the same value also sets the shadow inset and
     * the padding.
     */
    private float elevation;
    private float cornerRadius;

    /**
     * Called at the end of this constructor, which runs before any subclass field initializer or
     * constructor body, so subclass state is not yet set up here.
     */
    protected abstract void initContent( Context context );

    public FloatActionContent( Context context ) {
        super( context );
        elevation = getResources().getDimensionPixelSize( R.dimen.fab_elevation_lollipop );
        cornerRadius = getResources().getDimensionPixelSize( R.dimen.precall_overlay_label_corner_radius );
        if ( IntentLauncher.isBeforeLollipop() ) {
            ShadowDrawable shadow = new ShadowDrawable( cornerRadius, elevation );
            setBackground( shadow );
            // Shadow layers on shapes are drawn only by software rendering, so the layer uses the
            // drawable's own paint in software mode.
            setLayerType( View.LAYER_TYPE_SOFTWARE, shadow.getPaint() );
            setPadding( (int) elevation, (int) elevation, (int) elevation, (int) elevation );
        } else {
            setBackgroundResource( R.drawable.bg_floating_menu_content );
            setTranslationZ( elevation );
            setElevation( elevation );
        }
        initContent( context );
    }

    @Override
    public float getElevation() {
        return elevation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private static final class ShadowDrawable extends Drawable {

        private static final int SHADOW_COLOR = Color.parseColor( "#1A000000" );

        private Paint paint;
        private float cornerRadius;
        private float shadowInset;
        private RectF bounds = new RectF();

        public ShadowDrawable( float cornerRadius, float shadowInset ) {
            this.cornerRadius = cornerRadius;
            this.shadowInset = shadowInset;

            paint = new Paint( Paint.ANTI_ALIAS_FLAG );
            paint.setColor( Color.WHITE );
            paint.setDither( true );
            // Blur and offsets scale with the inset: an inset of 12 px gives a 6 px blur, shifted
            // 3 px right and 4 px down.
            paint.setShadowLayer( shadowInset / 2f, shadowInset / 4f, shadowInset / 3f, SHADOW_COLOR );
        }

        public final Paint getPaint() {
            return paint;
        }

        @Override
        public final void draw( Canvas canvas ) {
            canvas.drawRoundRect( bounds , cornerRadius, cornerRadius, paint );
        }

        @Override
        public final void setAlpha( int i ) {
        }

        @Override
        public final void setColorFilter( ColorFilter colorFilter ) {
        }

        @Override
        public final int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        protected final void onBoundsChange( Rect bounds ) {
            // The shape is drawn this far inside the bounds on every side, matching the padding,
            // which leaves room for the shadow around it.
            this.bounds.set( bounds );
            this.bounds.inset( shadowInset, shadowInset );
            super.onBoundsChange( bounds );
        }
    }
}
