package com.meldalio.joyn.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.meldalio.joyn.ActivityComponentInjector;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.camera.EnhancementResult;
import com.meldalio.joyn.camera.FilterOption;
import com.meldalio.rcslib.ui.widget.CropView;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Handles operations with a bitmap like enhance and rotate.
 * All operations are done on a background thread and the result is posted on the
 * main thread
 */
public final class ImageProcessor {
    public static final Companion companion = new Companion((byte) 0);

    private final b.f.a.a_2<FrameLayout> rootViewProvider;

    @Nullable
    private Bitmap currentBitmap;

    @NonNull
    private final ImageCharacteristics imageCharacteristics;

    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private final Handler mainHandler;

    private final b.f.a.b_2<Bitmap, b.m> onNewImageCallback;
    private final b.f.a.b_2<Bitmap, b.m> onNewBlurImageCallback;
    private final b.f.a.c_2<Bitmap, Bitmap, b.m> onNewImageAndBlurCallback;
    private final b.f.a.a_2<b.m> onErrorLoadingImageCallback;
    private final b.f.a.a_2<b.m> onErrorEnhancingImageCallback;
    private final WeakReference<Context> contextRef;
    private final ImageCharacteristics originalCharacteristics;
    private Target picassoTarget;
    /**
     * The lifecycle is INITIALIZED, then PREPARED, then RELEASED. Background work is accepted only
     * while PREPARED.
     */
    private ProcessorState state;

    enum ProcessorState {
        INITIALIZED,
        PREPARED,
        RELEASED
    }

    public ImageProcessor(@NonNull Context contextRaw,
                          @NonNull b.f.a.a_2<? extends FrameLayout> getRootView,
                          @NonNull ImageCharacteristics initialImageCharacteristics,
                          @NonNull b.f.a.b_2<? super Bitmap, b.m> onNewImage,
                          @NonNull b.f.a.b_2<? super Bitmap, b.m> onNewBlurImage,
                          @NonNull b.f.a.c_2<? super Bitmap, ? super Bitmap, b.m> onNewImageAndBlur,
                          @NonNull b.f.a.a_2<b.m> onErrorLoadingImage,
                          @NonNull b.f.a.a_2<b.m> onErrorEnhancingImage) {
        b.f.b.j.b(contextRaw, "contextRaw");
        b.f.b.j.b(getRootView, "getRootView");
        b.f.b.j.b(initialImageCharacteristics, "initialImageCharacteristics");
        b.f.b.j.b(onNewImage, "onNewImage");
        b.f.b.j.b(onNewBlurImage, "onNewBlurImage");
        b.f.b.j.b(onNewImageAndBlur, "onNewImageAndBlur");
        b.f.b.j.b(onErrorLoadingImage, "onErrorLoadingImage");
        b.f.b.j.b(onErrorEnhancingImage, "onErrorEnhancingImage");
        this.rootViewProvider = (b.f.a.a_2<FrameLayout>) getRootView;
        this.imageCharacteristics = initialImageCharacteristics;
        this.onNewImageCallback = (b.f.a.b_2<Bitmap, b.m>) onNewImage;
        this.onNewBlurImageCallback = (b.f.a.b_2<Bitmap, b.m>) onNewBlurImage;
        this.onNewImageAndBlurCallback = (b.f.a.c_2<Bitmap, Bitmap, b.m>) onNewImageAndBlur;
        this.onErrorLoadingImageCallback = onErrorLoadingImage;
        this.onErrorEnhancingImageCallback = onErrorEnhancingImage;
        // The context is held weakly so the processor does not keep it alive. Loads are skipped
        // once it has been collected.
        this.contextRef = new WeakReference<>(contextRaw);
        // Bound to the main looper explicitly, so results reach the UI thread whichever thread
        // builds the processor.
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The caller's instance serves as the current characteristics, while this separate copy is
        // what isUnchanged compares against.
        this.originalCharacteristics = new ImageCharacteristics(this.imageCharacteristics);
        this.state = ProcessorState.INITIALIZED;
    }

    /**
     * These static accessors let the action and callback classes in this package reach private
     * state.
     */
    public static final b.f.a.a_2 getOnErrorLoadingImageCallback(ImageProcessor processor) {
        return processor.onErrorLoadingImageCallback;
    }

    public static void loadBlurImage(ImageProcessor processor, Bitmap bitmap) {
        // No callback is given for this blur request.
        processor.loadBlurImage(bitmap, null);
    }

    public static final void showEnhancedImage(ImageProcessor processor, Bitmap bitmap, EnhancementResult result) {
        processor.postToMain(new ShowEnhancedImageAction(processor, bitmap, result));
    }

    public static final void postToMain(ImageProcessor processor, b.f.a.a_2 action) {
        processor.postToMain(action);
    }

    public static final void enhanceInBackground(ImageProcessor processor, FilterOption cameraEnhancement, Bitmap bitmap) {
        processor.postToBackground(new ApplyEnhancementAction(processor, bitmap, cameraEnhancement));
    }

    public static final ImageCharacteristics getImageCharacteristics(ImageProcessor processor) {
        return processor.imageCharacteristics;
    }

    public static final void setCurrentBitmap(ImageProcessor processor, Bitmap bitmap) {
        processor.currentBitmap = bitmap;
    }

    public static final Bitmap getCurrentBitmap(ImageProcessor processor) {
        return processor.currentBitmap;
    }

    public static final b.f.a.b_2 getOnNewImageCallback(ImageProcessor processor) {
        return processor.onNewImageCallback;
    }

    public static final b.f.a.a_2 getOnErrorEnhancingImageCallback(ImageProcessor processor) {
        return processor.onErrorEnhancingImageCallback;
    }

    public static final b.f.a.a_2 getRootViewProvider(ImageProcessor processor) {
        return processor.rootViewProvider;
    }

    public static final WeakReference getContextRef(ImageProcessor processor) {
        return processor.contextRef;
    }

    public static final b.f.a.b_2 getOnNewBlurImageCallback(ImageProcessor processor) {
        return processor.onNewBlurImageCallback;
    }

    public static final b.f.a.c_2 getOnNewImageAndBlurCallback(ImageProcessor processor) {
        return processor.onNewImageAndBlurCallback;
    }

    public static final ProcessorState getState(ImageProcessor processor) {
        return processor.state;
    }

    public final ImageCharacteristics getOriginalCharacteristics() {
        return this.originalCharacteristics;
    }

    /**
     * Loads the image pointed by the supplied filePath in the background.
     * In case enhancement needs to be applied please check out {@link #enhanceImage(FilterOption, String, int)}
     */
    public final void loadImage(@NonNull String filePath, int rotation, @NonNull FilterOption cameraEnhancement) {
        b.f.b.j.b(filePath, "filePath");
        b.f.b.j.b(cameraEnhancement, "cameraEnhancement");
        f.a.a_2.b("Loading image " + filePath);
        // Nothing loads if the context has been collected. A rotation of -1 keeps the image as
        // stored.
        loadBitmap(filePath, rotation, new RotateBitmapCallback(this, cameraEnhancement));
    }

    /**
     * Loads the image pointed by the supplied filePath and applies the given enhancement to it.
     */
    public final void enhanceImage(@NonNull FilterOption cameraEnhancement, @NonNull String filePath, int rotation) {
        b.f.b.j.b(cameraEnhancement, "cameraEnhancement");
        b.f.b.j.b(filePath, "filePath");
        f.a.a_2.b("Enhancing image " + filePath + " with " + cameraEnhancement);
        loadBitmap(filePath, rotation, new EnhanceLoadedBitmapCallback(this, cameraEnhancement));
    }

    /**
     * Crops the current bitmap to the frame of the cropView in the background
     */
    public final void cropAndShow(@NonNull CropView cropView) {
        b.f.b.j.b(cropView, "cropView");
        f.a.a_2.b("Cropping image");
        postToBackground(new CropAndShowAction(this, cropView));
    }

    /**
     * Loads a gif in the imageView supplied as parameter and notifies when the background
     * operations are complete via onGifReady
     */
    public final void loadGif(@NonNull String filePath, ImageView imageView, @NonNull b.f.a.a_2<b.m> onGifReady) {
        b.f.b.j.b(filePath, "filePath");
        b.f.b.j.b(onGifReady, "onGifReady");

        f.a.a_2.b("Loading gif " + filePath);

        // Nothing is loaded, and onGifReady is never called, once the context has been collected.
        Context context = this.contextRef.get();
        if (context != null) {
            com.bumptech.glide.Glide.with(context).load(filePath)
                    .listener((com.bumptech.glide.request.RequestListener) new GlideImageListener(filePath, onGifReady, imageView))
                    .into((com.bumptech.glide.request.target.Target) new GlideImageTarget(imageView, filePath, onGifReady, imageView));
            com.bumptech.glide.Glide.with(context).asGif().load(filePath).into(imageView);
        }

    }

    public final void saveCurrentImage(@NonNull b.f.a.b_2<? super String, b.m> callback) {
        b.f.b.j.b(callback, "callback");
        f.a.a_2.b("Saving current image");
        // Runs on the background thread and is dropped with a log unless the processor is
        // prepared.
        postToBackground(new LoadBitmapAction(this, callback));
    }

    public final void loadBlurImage(@NonNull Bitmap srcBitmap, @Nullable b.f.a.b_2<? super Bitmap, b.m> callback) {
        b.f.b.j.b(srcBitmap, "srcBitmap");
        f.a.a_2.b("Loading blur image");
        postToBackground(new EnhanceBitmapAction(this, srcBitmap, callback));
    }

    /**
     * Must be called before any background operation. Tasks posted earlier were dropped, not
     * queued.
     */
    public final void prepare() {
        f.a.a_2.b("Preparing..");
        this.state = ProcessorState.PREPARED;
        this.backgroundThread = new HandlerThread("ImageHandlerThread");
        HandlerThread handlerThread = this.backgroundThread;
        if (handlerThread == null) {
            b.f.b.j.a("backgroundThread");
        }
        handlerThread.start();
        HandlerThread handlerThread2 = this.backgroundThread;
        if (handlerThread2 == null) {
            b.f.b.j.a("backgroundThread");
        }
        // getLooper waits until the thread has created its looper, so the handler can be used
        // straight away.
        Looper looper = handlerThread2.getLooper();
        this.backgroundHandler = new Handler(looper);
    }

    /**
     * Stops the background thread; call it when the processor is no longer needed.
     */
    public final void release() {
        // Later calls do nothing. quitSafely lets messages that are already due run, and join then
        // blocks the caller until the thread ends.
        if (this.state != ProcessorState.RELEASED) {
            f.a.a_2.b("Releasing..");
            this.state = ProcessorState.RELEASED;
            HandlerThread handlerThread = this.backgroundThread;
            if (handlerThread == null) {
                b.f.b.j.a("backgroundThread");
            }
            handlerThread.quitSafely();
            try {
                HandlerThread handlerThread2 = this.backgroundThread;
                if (handlerThread2 == null) {
                    b.f.b.j.a("backgroundThread");
                }
                handlerThread2.join();
            } catch (InterruptedException e) {
                f.a.a_2.b((Throwable) e, "Error stopping background thread");
            }
        }
    }

    /**
     * Rotates the last loaded image by 270 degrees in the background
     */
    public final void rotate270() {
        f.a.a_2.b("Rotating image 270 degrees");
        postToBackground(new RotateImageAction(this));
    }

    /**
     * Cancels the rotations done to the loaded image and posts the result on the main thread
     */
    public final void cancelRotations() {
        f.a.a_2.b("Canceling rotations done");
        postToBackground(new CancelRotationAction(this));
    }

    /**
     * @return whether the image is unchanged (not rotated, enhanced, etc).
     */
    public final boolean isUnchanged() {
        // Compares by value using ImageCharacteristics.equals.
        return b.f.b.j.a(this.imageCharacteristics, this.originalCharacteristics);
    }

    /**
     * Outside PREPARED the action is discarded, not kept for later.
     */
    private void postToBackground(@NonNull b.f.a.a_2<b.m> postAction) {
        if (this.state == ProcessorState.PREPARED) {
            Handler handler = this.backgroundHandler;
            if (handler == null) {
                b.f.b.j.a("backgroundThreadHandler");
            }
            handler.post(new RunnableAdapter(postAction));
            return;
        }
        f.a.a_2.d("Background task not posted, state was " + this.state);
    }

    private void loadBitmap(String filePath, int rotation, b.f.a.b_2<? super Bitmap, b.m> onLoaded) {
        if (this.contextRef.get() != null) {
            ActivityComponentInjector component = RcsApplication.component();
            RequestCreator request = component.picasso().a(new File(filePath));
            // -1 means the rotation is left as it is
            if (rotation != -1) {
                request.rotate((float) rotation);
            }
            // Kept in a field so the target stays reachable until the load finishes.
            this.picassoTarget = new BitmapLoadTarget(this, filePath, rotation, onLoaded);
            request.into(this.picassoTarget);
        }
    }

    private void postToMain(@NonNull b.f.a.a_2<b.m> action) {
        // Always posts, even from the main thread, so the action runs after the current message.
        this.mainHandler.post(new DeliverResultRunnable(this, action));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
