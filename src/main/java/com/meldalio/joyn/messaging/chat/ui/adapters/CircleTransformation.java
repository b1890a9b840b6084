/*
 * Crops a picture to its largest centred square and paints that square through a shader onto a new
 * bitmap as an anti-aliased circle, so the result is always size by size with the corners left
 * transparent.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a picture to the circle centred in it, as contact pictures are shown.
 */
final class CircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // For a 300x200 picture, size is 200, left is 50 and top is 0, so a 50-pixel strip is cut
        // from each side.
        int size = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;

        Bitmap square = Bitmap.createBitmap(source, left, top, size, size);
        // When the crop spans the whole picture, createBitmap can return the source itself, which
        // is still needed as the shader's input.
        if (square != source) {
            source.recycle();
        }

        // getConfig can be null for some bitmaps; ARGB_8888 is used then, which also gives the
        // circle's corners an alpha channel.
        Bitmap.Config config = square.getConfig() != null ? square.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap circle = Bitmap.createBitmap(size, size, config);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        new Canvas(circle).drawCircle(radius, radius, radius, paint);
        // Picasso wants the source recycled when another bitmap is returned
        square.recycle();
        return circle;
    }

    @Override
    public String key() {
        // A fixed key, so every instance counts as the same transformation for Picasso's cache.
        return "circle";
    }
}
