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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.camera.CameraFilterRenderer;
import com.meldalio.joyn.camera.FilterType;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.joyn.panorama.ui.activities.PanoramaCaptureActivity;
import com.meldalio.joyn.panorama.ui.activities.PanoramaViewerActivity;
import com.meldalio.joyn.webaccess.ui.activities.WebAccessActivity;
import com.meldalio.rcslib.chatsession.WebAccessManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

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

    /** As the camera does for a code it sees: a preview frame of its size, the code's modules dark on white in the middle */
    private static void showCode(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(y + (size.height - side) / 2) * size.width + x + (size.width - side) / 2] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
    }

    /** Opens the preview on a 600x800 picture of one colour, saved under the name as the user picked it */
    private static ActivityController<CameraPreviewActivity> openPreview(String name, int color) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picked = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap taken = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
            taken.eraseColor(color);
            taken.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<CameraPreviewActivity> controller = Robolectric.buildActivity(CameraPreviewActivity.class,
                CameraPreviewActivity.newImageIntent(app, Uri.fromFile(picked))).setup();
        idle();
        return controller;
    }

    /** The camera screen on the phone's back camera, its preview on screen */
    private static ActivityController<CameraActivity> openCamera() throws InterruptedException {
        return openCamera(CameraActivity.newPhotosOnlyIntent(RuntimeEnvironment.getApplication()));
    }

    private static ActivityController<CameraActivity> openCamera(Intent intent) throws InterruptedException {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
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
        ActivityController<CameraActivity> controller = openCameraWithSepia();
        Activity camera = controller.get();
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

    /** A filter renderer started again on a new surface while it draws hands out the new texture, and stops. */
    @Test
    public void filterRendererStartedAgainDrawsOnAndStops() throws Exception {
        BlockingQueue<Thread> drawing = new LinkedBlockingQueue<>();
        CameraFilterRenderer renderer = new CameraFilterRenderer(RuntimeEnvironment.getApplication(),
                texture -> drawing.add(Thread.currentThread()));
        renderer.start(new SurfaceTexture(0), 640, 480);
        Thread first = drawing.poll(10, TimeUnit.SECONDS);
        assertNotNull(first);
        renderer.start(new SurfaceTexture(0), 640, 480);
        first.join(10000);
        assertNotNull(drawing.poll(10, TimeUnit.SECONDS));
        renderer.stop();
    }

    /** A filter renderer whose frame fails releases its EGL context, and can be stopped afterwards. */
    @Test
    public void filterRendererWhoseFrameFailsReleasesItsContext() throws Exception {
        BlockingQueue<Thread> drawing = new LinkedBlockingQueue<>();
        CameraFilterRenderer renderer = new CameraFilterRenderer(RuntimeEnvironment.getApplication(),
                texture -> drawing.add(Thread.currentThread()));
        renderer.setCallback(() -> {
            throw new IllegalStateException("Unable to update texture contents");
        });
        renderer.start(new SurfaceTexture(0), 640, 480);
        Thread thread = drawing.poll(10, TimeUnit.SECONDS);
        assertNotNull(thread);
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertEquals(EGL10.EGL_NO_CONTEXT, ((EGL10) EGLContext.getEGL()).eglGetCurrentContext());
        renderer.stop();
    }

    /** A tap on the preview that a filter put in place shows the focus ring where it was tapped. */
    @Test
    public void tapOnTheFilteredPreviewShowsTheFocusRing() throws Exception {
        ActivityController<CameraActivity> controller = openCameraWithSepia();
        Activity camera = controller.get();

        View preview = camera.findViewById(R.id.cameraPreview);
        int[] at = new int[2];
        preview.getLocationInWindow(at);
        float x = at[0] + preview.getWidth() / 2f, y = at[1] + preview.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = camera.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        View ring = camera.findViewById(R.id.focusHintView);
        Bitmap drawn = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(drawn));
        ring.getLocationInWindow(at);
        assertTrue(Color.alpha(drawn.getPixel((int) x - at[0], (int) y - at[1])) > 0);
        controller.pause().stop().destroy();
    }

    /** A picture edited in the preview (cropped) and sent comes back as the screen's result. */
    @Test
    public void editedPictureIsReturned() throws Exception {
        ActivityController<CameraPreviewActivity> controller = openPreview("picked.png", Color.rgb(200, 40, 40));
        Activity preview = controller.get();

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

    /** The picture being edited shows inside the crop frame, drawn as a phone draws for the app's target SDK. */
    @Test
    public void pictureShowsInTheCropFrame() throws Exception {
        int drawnFor = ReflectionHelpers.getStaticField(Canvas.class, "sCompatibilityVersion");
        ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion",
                ReflectionHelpers.ClassParameter.from(int.class, 28));
        try {
            ActivityController<CameraPreviewActivity> controller = openPreview("framed.png", Color.rgb(40, 40, 200));
            Activity preview = controller.get();
            preview.findViewById(R.id.editButton).performClick();
            idle();

            View crop = preview.findViewById(R.id.cropView);
            Bitmap drawn = Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888);
            crop.draw(new Canvas(drawn));
            assertEquals(Color.rgb(40, 40, 200), drawn.getPixel(crop.getWidth() / 2, crop.getHeight() / 2));
            controller.pause().stop().destroy();
        } finally {
            ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion",
                    ReflectionHelpers.ClassParameter.from(int.class, drawnFor));
        }
    }

    /** A long press on the shutter records a video until released; the preview opens it and sends it back as a file. */
    @Test
    public void videoRecordedByLongPressIsPreviewedAndReturned() throws Exception {
        ActivityController<CameraActivity> controller = openCamera(
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        Activity camera = controller.get();
        View shutter = camera.findViewById(R.id.captureButton);
        shutter.performLongClick();
        idle();
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();

        Intent started = shadowOf(camera).getNextStartedActivity();
        assertTrue(started.getBooleanExtra(CameraPreviewActivity.EXTRA_IS_VIDEO, false));
        ActivityController<CameraPreviewActivity> preview = Robolectric.buildActivity(CameraPreviewActivity.class,
                started).setup();
        idle();
        preview.get().findViewById(R.id.sendButton).performClick();
        idle();
        Intent result = shadowOf(preview.get()).getResultIntent();
        assertEquals("action_camera_video", result.getAction());
        assertTrue(new File(result.getData().getPath()).length() > 0);
        shadowOf(camera).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals(result.getData(), shadowOf(camera).getResultIntent().getData());
        preview.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /**
     * On a phone with a gyroscope, the camera's panorama button opens the capture screen. A press after one picture
     * starts over; turned round slowly, the screen takes a picture every 30 degrees, and a press after five stitches
     * them: the viewer opens on the frames side by side with their panorama metadata, and its Send returns the
     * panorama to the camera screen.
     */
    @Test
    public void panoramaIsStitchedAndReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        ActivityController<CameraActivity> controller = openCamera(new Intent(app, CameraActivity.class));
        Activity camera = controller.get();
        camera.findViewById(R.id.enterPanoramaModeButton).performClick();
        Intent started = shadowOf(camera).getNextStartedActivity();
        controller.pause();
        ActivityController<PanoramaCaptureActivity> captureController = Robolectric.buildActivity(
                PanoramaCaptureActivity.class, started).setup();
        PanoramaCaptureActivity capture = captureController.get();
        idle();
        giveSurface(((OutgoingVideoPreview) capture.findViewById(R.id.pano_camera_preview)).getTextureView(), 640, 480);
        idle();

        View shutter = capture.findViewById(R.id.pano_camera_capture);
        // one picture, then a press: it starts over
        shutter.performClick();
        idle();
        shutter.performClick();
        idle();
        shutter.performClick();
        idle();
        Intent viewer = turnAndStitch(capture, shutter, sensors, gyroscope, 70);
        assertEquals(PanoramaViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(capture.findViewById(R.id.pano_process_progress).isShown());
        ActivityController<PanoramaViewerActivity> viewerController = Robolectric.buildActivity(
                PanoramaViewerActivity.class, viewer).setup();
        File panorama = new File(viewer.getStringExtra("panoviewer.file.path"));
        assertTrue(panorama.getName().matches("cam_pano_.*\\.jpg"));
        Bitmap stitched = BitmapFactory.decodeFile(panorama.getPath());
        assertEquals(1600, stitched.getWidth());
        assertEquals(240, stitched.getHeight());
        assertTrue(new String(Files.readAllBytes(panorama.toPath()), StandardCharsets.ISO_8859_1)
                .contains("GPano:SourcePhotosCount=\"5\""));

        viewerController.get().findViewById(R.id.pano_preview_send).performClick();
        shadowOf(capture).receiveResult(viewer, Activity.RESULT_OK, shadowOf(viewerController.get()).getResultIntent());
        shadowOf(camera).receiveResult(started, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(panorama.getPath(), shadowOf(camera).getResultIntent().getData().getPath());
        viewerController.pause().stop().destroy();
        captureController.pause().stop().destroy();
        controller.stop().destroy();
    }

    /**
     * A panorama taken turning to the left, the other way round, is stitched with a full width and crop offsets that
     * are not negative.
     */
    @Test
    public void panoramaTurnedLeftHasItsFullSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        ActivityController<PanoramaCaptureActivity> captureController = Robolectric.buildActivity(
                PanoramaCaptureActivity.class, PanoramaCaptureActivity.createIntent(app)).setup();
        PanoramaCaptureActivity capture = captureController.get();
        idle();
        giveSurface(((OutgoingVideoPreview) capture.findViewById(R.id.pano_camera_preview)).getTextureView(), 640, 480);
        idle();

        View shutter = capture.findViewById(R.id.pano_camera_capture);
        shutter.performClick();
        idle();
        Intent viewer = turnAndStitch(capture, shutter, sensors, gyroscope, 40);
        File panorama = new File(viewer.getStringExtra("panoviewer.file.path"));
        int width = BitmapFactory.decodeFile(panorama.getPath()).getWidth();
        String file = new String(Files.readAllBytes(panorama.toPath()), StandardCharsets.ISO_8859_1);
        Matcher full = Pattern.compile("GPano:FullPanoWidthPixels=\"(-?\\d+)\"").matcher(file);
        assertTrue(full.find());
        assertTrue(Integer.parseInt(full.group(1)) > width);
        assertFalse(file.contains("GPano:CroppedAreaLeftPixels=\"-"));
        assertFalse(file.contains("GPano:CroppedAreaTopPixels=\"-"));
        captureController.pause().stop().destroy();
    }

    /**
     * With the picture size setting on "ask each time", the preview offers both sizes by their words; the original goes
     * as it is.
     */
    @Test
    public void previewAsksForThePictureSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as the file share settings' size menu stores "Always ask"
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("joyn_file_share_preferences_resize_reduce",
                false).putBoolean("joyn_file_share_preferences_resize_ask", true).commit();
        File picked = new File(app.getCacheDir(), "asked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<CameraPreviewActivity> controller = Robolectric.buildActivity(CameraPreviewActivity.class,
                CameraPreviewActivity.newImageIntent(app, Uri.fromFile(picked))).setup();
        Activity preview = controller.get();
        idle();

        preview.findViewById(R.id.resizeButton).performClick();
        TextView original = preview.findViewById(R.id.camera_preview_original_size);
        TextView reduced = preview.findViewById(R.id.camera_preview_small_size);
        assertEquals("Original size", original.getText().toString());
        assertEquals("Reduced size", reduced.getText().toString());
        original.performClick();
        preview.findViewById(R.id.sendButton).performClick();
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(picked.getPath(), shadowOf(preview).getResultIntent().getData().getPath());
        controller.pause().stop().destroy();
    }

    /**
     * The web access screen's scanner keeps scanning after a rejected code (web access is past its end date): two codes
     * shown one after the other are both decoded, and on a phone offline each is answered with "no connectivity".
     */
    @Test
    public void scannerDecodesEachCodeShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<WebAccessActivity> controller = Robolectric.buildActivity(WebAccessActivity.class).setup();
        idle();
        BarcodeView scanner = controller.get().findViewById(R.id.barcode);
        TextureView preview = (TextureView) scanner.getChildAt(0);
        giveSurface(preview, preview.getWidth(), preview.getHeight());
        idle();
        // the camera the scanner opened
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(scanner.getCameraInstance(),
                "getCameraManager"), "camera");

        showCode(camera, "https://web.example/?kc=1&k=2&r=3");
        showCode(camera, "https://web.example/?kc=4&k=5&r=6");

        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connectivity),
                ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    /** Opens the camera and picks the sepia filter from its menu. */
    /**
     * Turns the phone at 20 degrees a second, a gyroscope reading every 100 ms, then presses the shutter and returns
     * the viewer that the stitched panorama opens
     */
    private static Intent turnAndStitch(PanoramaCaptureActivity capture, View shutter, SensorManager sensors,
            Sensor gyroscope, int readings) throws InterruptedException {
        long time = SystemClock.elapsedRealtimeNanos();
        for (int i = 0; i < readings; i++) {
            time += 100_000_000L;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setValues(new float[]{0f, (float) Math.toRadians(20), 0f}).setTimestamp(time).build(), gyroscope);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        idle();
        shutter.performClick();
        Intent viewer = null;
        for (int i = 0; i < 20 && viewer == null; i++) {
            idle();
            viewer = shadowOf(capture).getNextStartedActivity();
        }
        return viewer;
    }

    private ActivityController<CameraActivity> openCameraWithSepia() throws Exception {
        ActivityController<CameraActivity> controller = openCamera();
        Activity camera = controller.get();
        camera.findViewById(R.id.cameraEnhancementsButton).performClick();
        idle();
        RecyclerView filters = camera.findViewById(R.id.rv_cameraEnhancements);
        filters.findViewHolderForAdapterPosition(1 + FilterType.SEPIA.ordinal()).itemView
                .findViewById(R.id.camera_enhancement_icon_layout).performClick();
        idle();
        return controller;
    }

    /**
     * Web access logins that fail (web access is past its end date, so the test begins at the manager's login result)
     * are told to the user, who leaves the scanner screen before its scanning restarts, one failure coming while the
     * screen shows and one while it is paused: the closed screen stays closed.
     */
    @Test
    public void scannerLeftAfterAFailedLoginStaysClosed() throws Exception {
        ActivityController<WebAccessActivity> controller = Robolectric.buildActivity(WebAccessActivity.class).setup();
        WebAccessManager manager = RcsApplication.getWebAccessComponent().getWebAccessManager();
        WebAccessManager.StateListener login = ReflectionHelpers.getField(manager, "listener");
        login.onQrLoginResult(false, 401, null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.web_access_error_login, 401),
                ShadowToast.getTextOfLatestToast());

        controller.pause();
        login.onQrLoginResult(false, 403, null);
        assertEquals(2, ShadowToast.shownToastCount());
        controller.stop().destroy();
        idle();
    }
}
