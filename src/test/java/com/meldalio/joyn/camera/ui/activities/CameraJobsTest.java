package com.meldalio.joyn.camera.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class CameraJobsTest {

    /**
     * The app targets SDK 28, where it may name a file it saved when adding it to the media store; Robolectric's
     * media provider refuses that as for later targets, so these tests run without it
     */
    @BeforeClass
    public static void legacyMediaStore() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    @AfterClass
    public static void restoreMediaStore() {
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    /** The shutter takes the frame the camera delivers, saves it and opens it in the preview screen. */
    @Test
    public void shutterOpensTheSavedPictureInThePreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                CameraActivity.newPhotosOnlyIntent(app)).setup();
        Activity camera = controller.get();
        idle();
        // The device hands the preview its surface
        TextureView preview = camera.findViewById(R.id.transformableCameraTextureView);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        idle();

        camera.findViewById(R.id.captureButton).performClick();
        idle();

        Intent started = shadowOf(camera).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CameraPreviewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(new File(started.getData().getPath()).exists());
        controller.pause().stop().destroy();
    }

    /** A picture edited in the preview (cropped) and sent comes back as the screen's result. */
    @Test
    public void editedPictureIsReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap taken = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
            taken.eraseColor(Color.rgb(200, 40, 40));
            taken.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<CameraPreviewActivity> controller = Robolectric.buildActivity(CameraPreviewActivity.class,
                CameraPreviewActivity.newImageIntent(app, Uri.fromFile(picked))).setup();
        Activity preview = controller.get();
        idle();

        preview.findViewById(R.id.editButton).performClick();
        idle();
        preview.findViewById(R.id.editDoneButton).performClick();
        idle();
        preview.findViewById(R.id.sendButton).performClick();
        idle();

        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals("action_camera_picture", result.getAction());
        Bitmap sent = BitmapFactory.decodeFile(result.getData().getPath());
        assertTrue(sent.getWidth() < 600 && sent.getHeight() < 800);
        assertEquals(Color.rgb(200, 40, 40), sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
        controller.pause().stop().destroy();
    }
}
