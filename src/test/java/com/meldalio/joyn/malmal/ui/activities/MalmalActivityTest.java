/*
 * Drives MalmalActivity, a drawing screen, through synthetic touches, menu clicks and recorded
 * activity results. One test draws and sends a stroke, then decodes the returned file. Another
 * saves a stroke from the toolbar. The third walks the four rows of the background menu. Each step
 * is followed by idle, which advances the main looper in fixed steps with short real sleeps so
 * that both posted tasks and background work can finish. A system property turns off Robolectric's
 * fake media provider for the whole class and is cleared afterwards.
 */
package com.meldalio.joyn.malmal.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.camera.ui.activities.CameraActivity;
import com.meldalio.rcslib.ui.widget.colorpalette.ColorPalette;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class MalmalActivityTest {

    /** The app targets SDK 28 and names the file it adds to the media store, which Robolectric's media provider refuses */
    @BeforeClass
    public static void legacyMediaStore() {
        // This runs once before any test in the class, so every test runs without the fake media
        // provider.
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    @AfterClass
    public static void restoreMediaStore() {
        // Clearing the property afterwards gives later test classes the default media provider
        // again.
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    /**
     * Twenty rounds of 500 ms advance the looper clock by 10 s in total, while the 50 ms sleeps
     * give worker threads about one second of real time.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    /**
     * Each event uses the same down time and event time with meta state 0, goes through the view's
     * full touch dispatch, and is recycled once it has been handled.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A stroke drawn and sent is saved as a picture whose file the screen returns. */
    @Test
    public void drawingIsSavedAndReturned() throws Exception {
        // The intent comes from the activity's own createIntent with a phone number, as the screen
        // expects to be opened.
        ActivityController<MalmalActivity> controller = Robolectric.buildActivity(MalmalActivity.class,
                MalmalActivity.createIntent(RuntimeEnvironment.getApplication(), "+33612345678")).setup();
        Activity malmal = controller.get();
        idle();
        View screen = malmal.findViewById(R.id.painting_activity_painting_screen);
        // The stroke runs along y = 40 from x = 40 to x = 200, with nine move events at 20 px
        // steps between the down and the up.
        touch(screen, MotionEvent.ACTION_DOWN, 40, 40);
        for (int x = 40; x <= 200; x += 20) {
            touch(screen, MotionEvent.ACTION_MOVE, x, 40);
        }
        touch(screen, MotionEvent.ACTION_UP, 200, 40);

        // Send opens a dialog, and the test takes the last child of its button container as the
        // confirming button.
        malmal.findViewById(R.id.malmal_btn_send).performClick();
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_buttons);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        idle();

        // The activity finishes with RESULT_OK and gives the saved file's path in the "fileName"
        // extra.
        assertTrue(malmal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(malmal).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(malmal).getResultIntent().getStringExtra("fileName"));
        // The saved picture has the painting view's width and height.
        assertEquals(screen.getWidth(), saved.getWidth());
        assertEquals(screen.getHeight(), saved.getHeight());
        controller.pause().stop().destroy();
    }

    /** A drawn stroke is unsaved, so the toolbar offers Save; saving it takes the offer away. */
    @Test
    public void drawnStrokeIsSavedFromTheToolbar() throws Exception {
        ActivityController<MalmalActivity> controller = Robolectric.buildActivity(MalmalActivity.class,
                MalmalActivity.createIntent(RuntimeEnvironment.getApplication(), "+33612345678")).setup();
        MalmalActivity malmal = controller.get();
        idle();
        View screen = malmal.findViewById(R.id.painting_activity_painting_screen);
        touch(screen, MotionEvent.ACTION_DOWN, 40, 40);
        // A single 80 px move is enough to leave an unsaved stroke.
        touch(screen, MotionEvent.ACTION_MOVE, 120, 40);
        touch(screen, MotionEvent.ACTION_UP, 120, 40);
        idle();

        // The Save item is shown while the drawing has unsaved changes and hidden once the save
        // action has run.
        Menu menu = malmal.getToolbarView().getMenu();
        assertTrue(menu.findItem(R.id.menu_item_save).isVisible());
        menu.performIdentifierAction(R.id.menu_item_save, 0);
        idle();
        assertFalse(menu.findItem(R.id.menu_item_save).isVisible());
        controller.pause().stop().destroy();
    }

    /** Picks the background menu's row: the menu opens from the bottom bar's background button */
    private static void chooseBackground(Activity malmal, int row) throws InterruptedException {
        // The bar leaves its buttons room to show
        assertTrue(malmal.findViewById(R.id.bottom_menu_bg).getHeight() > 0);
        // The background button opens a dialog, and idling lets it show before its list is read.
        malmal.findViewById(R.id.bottom_menu_bg).performClick();
        idle();
        // The rows are the dialog's android.R.id.list; performItemClick is given a null view with
        // the row position and the adapter's id for it.
        ListView rows = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        rows.performItemClick(null, row, rows.getAdapter().getItemId(row));
        idle();
    }

    /** The background menu sets a picked picture, a picture taken with the camera, a plain colour, and removes it. */
    @Test
    public void backgroundMenuSetsAndRemovesTheBackground() throws Exception {
        // Two 60 by 40 px PNGs are written to the cache directory before the screen starts, so the
        // faked pick and camera results can point at real files through file URIs.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        File taken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "taken.png");
        for (File picture : new File[] { picked, taken }) {
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ActivityController<MalmalActivity> controller = Robolectric.buildActivity(MalmalActivity.class,
                MalmalActivity.createIntent(RuntimeEnvironment.getApplication(), "+33612345678")).setup();
        MalmalActivity malmal = controller.get();
        idle();

        chooseBackground(malmal, 0);
        // Row 0 starts an ACTION_PICK intent, and receiveResult delivers the chosen file to the
        // activity's result handling.
        Intent pick = shadowOf(malmal).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(malmal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals(picked.getPath(), malmal.mPaintingScreen.getBackgroundName());

        chooseBackground(malmal, 1);
        // Row 1 starts the app's CameraActivity, and the taken file replaces the picked one as the
        // background.
        Intent camera = shadowOf(malmal).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(malmal).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(taken)));
        idle();
        assertEquals(taken.getPath(), malmal.mPaintingScreen.getBackgroundName());

        chooseBackground(malmal, 2);
        // Row 2 opens a popup window instead of an activity, and its content holds the colour
        // palette.
        ColorPalette palette = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.color_palette);
        palette.performItemClick(null, 1, 1);
        idle();
        // The chosen colour is read as an Integer from the palette adapter's item at position 1,
        // the same position that was clicked.
        int colour = (Integer) palette.getAdapter().getItem(1);
        assertEquals(colour, malmal.mPaintingScreen.getBackgroundColor());
        // Choosing a colour clears the background file name.
        assertNull(malmal.mPaintingScreen.getBackgroundName());

        chooseBackground(malmal, 3);
        // Row 3 removes the background, leaving a white background colour.
        assertEquals(Color.WHITE, malmal.mPaintingScreen.getBackgroundColor());
        controller.pause().stop().destroy();
    }
}
