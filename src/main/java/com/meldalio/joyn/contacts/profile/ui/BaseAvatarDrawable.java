package com.meldalio.joyn.contacts.profile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

public abstract class BaseAvatarDrawable extends Drawable {

    private static final int[] PALETTE = { -10106688, -9389018, -4207548, -2469746, -1992377, -11289870,
            -5022541 };

    private int width;
    private int height;

    protected Paint fillPaint;
    private Paint filterPaint;
    protected Paint bitmapPaint;

    protected Bitmap bitmap;
    protected Canvas canvas;

    protected BaseAvatarDrawable(Context context, AvatarSize size) {

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.width = ViewUtils.dpToPx(context, size.width);
        this.height = ViewUtils.dpToPx(context, size.height);
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);         
        this.canvas = new Canvas(bitmap);
        this.setBounds(0, 0, width, height);
        
    }

    /**
     * Draw on {@link Canvas} the Contacts picture.
     * 
     * @param canvas Draw on this canvas.
     * @param bitmapPaint Draw on {@link Canvas} with this {@link Paint} instance.
     */
    protected abstract void drawContent(Canvas canvas, Paint bitmapPaint);

    /**
     * Pass {@link ColorFilter} to concrete implementation to configure filtering logic if needed.
     * 
     * @param colorFilter New {@link ColorFilter} instance to apply.
     */
    protected abstract void onColorFilterChanged(ColorFilter colorFilter);

    /**
     * Get this {@link Drawable}s width.
     * 
     * @return width The width of this {@link Drawable}.
     */
    protected final int getWidth() {
        return width;
    }

    /**
     * Get this {@link Drawable}s height.
     * 
     * @return height The height of this {@link Drawable}.
     */
    protected final int getHeight() {
        return height;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void draw(Canvas canvas) {
        drawContent(this.canvas, fillPaint);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        filterPaint.setColorFilter(colorFilter);
        onColorFilterChanged(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /**
     * Get color from PALETTE based on the last character of the String provided.
     * 
     * @param string The String whose last character selects the color.
     * @return color Color chosen based on the last character.
     */
    @ColorInt
    public static int colorFor(String string) {

        switch (!StringUtils2.isBlank(string) ? string.charAt(string.length() - 1) : 'N') {
        case '0':
        case '1':
            return PALETTE[0];
        case '2':
            return PALETTE[1];
        case '3':
            return PALETTE[2];
        case '4':
        case '5':
            return PALETTE[3];
        case '6':
        case '7':
            return PALETTE[4];
        case '8':
            return PALETTE[5];
        default:
            return PALETTE[6];
        }

    }

    /**
     * Size of Contact Picture
     */
    public enum AvatarSize {

        NORMAL(40f, 40f), FAVOURITE(56f, 56f), VIDEO(96f, 96f),
        AVATAR(30f, 30f);
        
        final float width;
        final float height;

        AvatarSize(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }
}
