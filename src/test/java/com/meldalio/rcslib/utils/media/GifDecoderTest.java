package com.meldalio.rcslib.utils.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.meldalio.rcslib.ui.widget.GifView;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifDecoderTest {

    /**
     * A 2x1 GIF of two frames: all red for 100 ms, then all blue for 200 ms. Each frame's LZW data
     * is clear, index, index, end, in 3-bit codes.
     */
    private static final byte[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 0x02, 0x00, 0x01, 0x00, (byte) 0x80, 0x00, 0x00,
            (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, (byte) 0xFF,
            0x21, (byte) 0xF9, 0x04, 0x00, 0x0A, 0x00, 0x00, 0x00,
            0x2C, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x01, 0x00, 0x00,
            0x02, 0x02, 0x04, 0x0A, 0x00,
            0x21, (byte) 0xF9, 0x04, 0x00, 0x14, 0x00, 0x00, 0x00,
            0x2C, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x01, 0x00, 0x00,
            0x02, 0x02, 0x4C, 0x0A, 0x00,
            0x3B};

    @Test
    public void framesAreDecodedInOrderWithTheirDelays() throws Exception {
        GifDecoder decoder = new GifDecoder();
        decoder.read(new ByteArrayInputStream(GIF));

        assertEquals(2, decoder.getFrameCount());
        assertEquals(100, decoder.getDelay(0));
        assertEquals(200, decoder.getDelay(1));
        assertEquals(Color.RED, decoder.getFrame(0).getPixel(1, 0));
        assertEquals(Color.BLUE, decoder.getFrame(1).getPixel(0, 0));
        // Going back to the first frame decodes it again.
        assertEquals(Color.RED, decoder.getFrame(0).getPixel(0, 0));
        decoder.free();
    }

    /** The view's current frame, once it shows one, waiting up to the given time for it */
    private static Drawable frameOtherThan(GifView view, Drawable shown, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getDrawable() instanceof BitmapDrawable && view.getDrawable() != shown) {
                break;
            }
        }
        return view.getDrawable();
    }

    @Test
    public void gifStartedAgainWhileAnimatingShowsItsFirstFrameAtOnce() throws Exception {
        // The same two frames, each held for 5 s
        byte[] slow = GIF.clone();
        slow[23] = slow[46] = (byte) 0xF4;
        slow[24] = slow[47] = 0x01;
        GifView view = new GifView(RuntimeEnvironment.getApplication());
        view.startDecode(new ByteArrayInputStream(slow), true);
        Drawable first = frameOtherThan(view, null, 3000);
        assertNotNull(first);

        // Started again during the first frame's 5 s: the new decode shows its first frame
        view.startDecode(new ByteArrayInputStream(slow), true);
        assertNotSame(first, frameOtherThan(view, first, 2000));
        view.cancelDecode();
    }
}
