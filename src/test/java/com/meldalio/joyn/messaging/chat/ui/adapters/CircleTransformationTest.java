package com.meldalio.joyn.messaging.chat.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * vCard pictures in the chat are cropped to the circle centred in them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CircleTransformationTest {

    @Test
    public void cropsToASquareOfTheShorterSide() {
        Bitmap source = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);

        Bitmap circle = new CircleTransformation().transform(source);

        assertEquals(40, circle.getWidth());
        assertEquals(40, circle.getHeight());
        // Picasso wants the bitmap it handed over recycled when another one comes back.
        assertTrue(source.isRecycled());
    }

    @Test
    public void hasAStableCacheKey() {
        assertEquals(new CircleTransformation().key(), new CircleTransformation().key());
    }
}
