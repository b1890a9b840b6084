package com.meldalio.joyn.camera.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.ViewGroup;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.camera.FilterType;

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

    /** As the device does for a texture view it shows: it makes the view's surface and hands it to the view's listener */
    public static void giveSurface(TextureView view, int width, int height) {
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, width, height);
    }

    /** The camera screen on the phone's back camera, its preview on screen */
    private static ActivityController<CameraActivity> openCamera() throws InterruptedException {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                CameraActivity.newPhotosOnlyIntent(RuntimeEnvironment.getApplication())).setup();
        idle();
        giveSurface(controller.get().findViewById(R.id.transformableCameraTextureView), 640, 480);
        idle();
        return controller;
    }

    /** The shutter takes the frame the camera delivers, saves it and opens it in the preview screen. */
    @Test
    public void shutterOpensTheSavedPictureInThePreview() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        Activity camera = controller.get();

        camera.findViewById(R.id.captureButton).performClick();
        idle();

        Intent started = shadowOf(camera).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CameraPreviewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(new File(started.getData().getPath()).exists());
        controller.pause().stop().destroy();
    }

    /**
     * A filter chosen from the camera's menu: the camera restarts on a preview drawn through it, and the shutter's
     * picture is drawn through it behind the preview and opened in the preview screen.
     */
    @Test
    public void filteredPictureOpensInThePreview() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        Activity camera = controller.get();
        camera.findViewById(R.id.cameraEnhancementsButton).performClick();
        idle();
        RecyclerView filters = camera.findViewById(R.id.rv_cameraEnhancements);
        filters.findViewHolderForAdapterPosition(1 + FilterType.SEPIA.ordinal()).itemView
                .findViewById(R.id.camera_enhancement_icon_layout).performClick();
        idle();
        giveSurface(camera.findViewById(R.id.transformableCameraTextureView), 640, 480);
        idle();

        camera.findViewById(R.id.captureButton).performClick();
        idle();
        TextureView filtered = (TextureView) ((ViewGroup) camera.findViewById(R.id.cameraPreview)).getChildAt(0);
        giveSurface(filtered, filtered.getWidth(), filtered.getHeight());
        idle();

        Intent started = shadowOf(camera).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), started.getComponent().getClassName());
        // A filtered picture opens as it is, not to be edited
        assertFalse(started.getBooleanExtra(CameraPreviewActivity.EXTRA_ALLOW_EDIT, true));
        Bitmap picture = BitmapFactory.decodeFile(started.getData().getPath());
        assertEquals(filtered.getWidth(), picture.getWidth());
        assertEquals(filtered.getHeight(), picture.getHeight());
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
