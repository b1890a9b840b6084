/*
 * Loads, enhances, rotates, crops and saves one image. The bitmap work runs on a dedicated
 * HandlerThread, and results reach the caller's callbacks on the main looper. prepare must be
 * called before any background operation, because postToBackground drops tasks unless the state is
 * PREPARED. release stops the thread once the processor is done with. Helper action classes such
 * as CancelRotationAction receive the processor and use the static accessors to read and replace
 * its private state. The processor tracks the current bitmap plus live and original
 * characteristics, and comparing those two tells callers whether the image was altered.
 */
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
import com.meldalio.joyn.camera.FilterType;
import com.meldalio.joyn.camera.FilterOption;
import com.meldalio.rcslib.ui.widget.CropView;

import java.io.File;
import java.lang.ref.WeakReference;
import timber.log.Timber;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles operations with a bitmap like enhance and rotate.
 * All operations are done on a background thread and the result is posted on the
 * main thread
 */
public final class ImageProcessor {
    public static final Companion companion = new Companion((byte) 0);

    private final Function0<FrameLayout> rootViewProvider;

    /**
     * Null until an action stores one. CancelRotationAction reads and replaces it from the
     * background thread through the static accessors.
     */
    @Nullable
    private Bitmap currentBitmap;

    /**
     * This is the very object passed to the constructor, not a copy, so edits the caller makes to
     * it show up here and in isUnchanged.
     */
    @NonNull
    private final ImageCharacteristics imageCharacteristics;

    /**
     * Created in prepare, and null until then. Calling release before prepare reaches the
     * uninitialized-property exception.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * Bound to the main looper at construction, so posting results to the main thread works even
     * before prepare and after release.
     */
    private final Handler mainHandler;

    private final Function1<Bitmap, Unit> onNewImageCallback;
    private final Function1<Bitmap, Unit> onNewBlurImageCallback;
    private final Function2<Bitmap, Bitmap, Unit> onNewImageAndBlurCallback;
    private final Function0<Unit> onErrorLoadingImageCallback;
    private final Function0<Unit> onErrorEnhancingImageCallback;
    /**
     * Held weakly so the processor does not keep the Context alive. loadBitmap and loadGif do
     * nothing once it has been collected.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Snapshot copied from the initial characteristics at construction. isUnchanged compares the
     * live object against it.
     */
    private final ImageCharacteristics originalCharacteristics;
    /**
     * Picasso references its targets weakly. This field keeps the current adapter strongly
     * reachable so its callback is not lost while the load is in flight.
     */
    private Target picassoTarget;
    /**
     * prepare sets PREPARED and release sets RELEASED. Only in PREPARED does postToBackground
     * queue work.
     */
    private ProcessorState state;

    enum ProcessorState {
        INITIALIZED,
        PREPARED,
        RELEASED
    }

    /**
     * Stores the callbacks, binds the main handler and snapshots the characteristics. No thread is
     * started here, so prepare is still required before background operations.
     */
    public ImageProcessor(@NonNull Context contextRaw,
                          @NonNull Function0<? extends FrameLayout> getRootView,
                          @NonNull ImageCharacteristics initialImageCharacteristics,
                          @NonNull Function1<? super Bitmap, Unit> onNewImage,
                          @NonNull Function1<? super Bitmap, Unit> onNewBlurImage,
                          @NonNull Function2<? super Bitmap, ? super Bitmap, Unit> onNewImageAndBlur,
                          @NonNull Function0<Unit> onErrorLoadingImage,
                          @NonNull Function0<Unit> onErrorEnhancingImage) {
        Intrinsics.checkParameterIsNotNull(contextRaw, "contextRaw");
        Intrinsics.checkParameterIsNotNull(getRootView, "getRootView");
        Intrinsics.checkParameterIsNotNull(initialImageCharacteristics, "initialImageCharacteristics");
        Intrinsics.checkParameterIsNotNull(onNewImage, "onNewImage");
        Intrinsics.checkParameterIsNotNull(onNewBlurImage, "onNewBlurImage");
        Intrinsics.checkParameterIsNotNull(onNewImageAndBlur, "onNewImageAndBlur");
        Intrinsics.checkParameterIsNotNull(onErrorLoadingImage, "onErrorLoadingImage");
        Intrinsics.checkParameterIsNotNull(onErrorEnhancingImage, "onErrorEnhancingImage");
        this.rootViewProvider = (Function0<FrameLayout>) getRootView;
        this.imageCharacteristics = initialImageCharacteristics;
        this.onNewImageCallback = (Function1<Bitmap, Unit>) onNewImage;
        this.onNewBlurImageCallback = (Function1<Bitmap, Unit>) onNewBlurImage;
        this.onNewImageAndBlurCallback = (Function2<Bitmap, Bitmap, Unit>) onNewImageAndBlur;
        this.onErrorLoadingImageCallback = onErrorLoadingImage;
        this.onErrorEnhancingImageCallback = onErrorEnhancingImage;
        this.contextRef = new WeakReference<>(contextRaw);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Copying, rather than keeping the same reference, is what lets isUnchanged detect later
        // edits to the live object.
        this.originalCharacteristics = new ImageCharacteristics(this.imageCharacteristics);
        this.state = ProcessorState.INITIALIZED;
    }

    /**
     * These static accessors give the package's action and adapter classes access to private
     * fields and posting methods. They add no checks of their own.
     */
    public static final Function0 getOnErrorLoadingImage(ImageProcessor processor) {
        return processor.onErrorLoadingImageCallback;
    }

    public static void loadBlurImage(ImageProcessor processor, Bitmap bitmap) {
        processor.loadBlurImage(bitmap, null);
    }

    /**
     * Only schedules ShowEnhancedLayoutAction on the main thread with the given bitmap and filter.
     * No processing happens during this call.
     */
    public static final void processAndPost(ImageProcessor processor, Bitmap bitmap, FilterType filter) {
        processor.postToMain(new ShowEnhancedLayoutAction(processor, bitmap, filter));
    }

    public static final void postOnMain(ImageProcessor processor, Function0 action) {
        processor.postToMain(action);
    }

    /**
     * Schedules ApplyAspectRatioAction on the background thread, so it is dropped with a warning
     * unless the processor is prepared.
     */
    public static final void postEnhancement(ImageProcessor processor, FilterOption cameraEnhancement, Bitmap bitmap) {
        processor.postToBackground(new ApplyAspectRatioAction(processor, bitmap, cameraEnhancement));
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

    public static final Function1 getOnNewImage(ImageProcessor processor) {
        return processor.onNewImageCallback;
    }

    public static final Function0 getOnErrorEnhancingImage(ImageProcessor processor) {
        return processor.onErrorEnhancingImageCallback;
    }

    public static final Function0 getRootViewProvider(ImageProcessor processor) {
        return processor.rootViewProvider;
    }

    public static final WeakReference getContextRef(ImageProcessor processor) {
        return processor.contextRef;
    }

    public static final Function1 getOnNewBlurImage(ImageProcessor processor) {
        return processor.onNewBlurImageCallback;
    }

    public static final Function2 getOnNewImageAndBlur(ImageProcessor processor) {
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
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        Intrinsics.checkParameterIsNotNull(cameraEnhancement, "cameraEnhancement");
        Timber.d("Loading image " + filePath);
        // The load goes straight to Picasso without the state check that postToBackground applies,
        // so it needs only a live Context. The callback built with the enhancement receives the
        // loaded bitmap.
        loadBitmap(filePath, rotation, new RotateBitmapCallback(this, cameraEnhancement));
    }

    /**
     * Loads the image pointed by the supplied filePath and applies the given enhancement to it.
     */
    public final void enhanceImage(@NonNull FilterOption cameraEnhancement, @NonNull String filePath, int rotation) {
        Intrinsics.checkParameterIsNotNull(cameraEnhancement, "cameraEnhancement");
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        Timber.d("Enhancing image " + filePath + " with " + cameraEnhancement);
        // Same load path as loadImage, but the loaded bitmap goes to OnBitmapLoadedCallback
        // instead.
        loadBitmap(filePath, rotation, new OnBitmapLoadedCallback(this, cameraEnhancement));
    }

    /**
     * Crops the current bitmap to the frame of the cropView in the background
     */
    public final void cropAndShow(@NonNull CropView cropView) {
        Intrinsics.checkParameterIsNotNull(cropView, "cropView");
        Timber.d("Cropping image");
        // Dropped with a warning if the processor is not prepared.
        postToBackground(new CropAndShowAction(this, cropView));
    }

    /**
     * Loads a gif in the imageView supplied as parameter and notifies when the background
     * operations are complete via onGifReady
     */
    public final void loadGif(@NonNull String filePath, ImageView imageView, @NonNull Function0<Unit> onGifReady) {
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        Intrinsics.checkParameterIsNotNull(onGifReady, "onGifReady");

        Timber.d("Loading gif " + filePath);

        // When the Context has been collected nothing is loaded, and onGifReady is never called.
        Context context = this.contextRef.get();
        if (context != null) {
            // Glide drives the load. The listener and the target are each given the path,
            // onGifReady and the image view.
            com.bumptech.glide.Glide.with(context).load(filePath)
                    .listener((com.bumptech.glide.request.RequestListener) new GlideImageListener(filePath, onGifReady, imageView))
                    .into((com.bumptech.glide.request.target.Target) new GlideImageTarget(imageView, filePath, onGifReady, imageView));
        }

    }

    public final void saveCurrentImage(@NonNull Function1<? super String, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        Timber.d("Saving current image");
        // LoadBitmapAction does the background work. SaveImageAction later invokes the callback
        // held by LoadBitmapAction with the saved path.
        postToBackground(new LoadBitmapAction(this, callback));
    }

    /**
     * The callback may be null; the static overload always passes null.
     */
    public final void loadBlurImage(@NonNull Bitmap srcBitmap, @Nullable Function1<? super Bitmap, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(srcBitmap, "srcBitmap");
        Timber.d("Loading blur image");
        postToBackground(new EnhanceBitmapAction(this, srcBitmap, callback));
    }

    /**
     * Sets PREPARED, starts the thread, then builds the handler from its looper.
     * HandlerThread.getLooper blocks until that looper exists, so the handler is ready when
     * prepare returns.
     */
    public final void prepare() {
        Timber.d("Preparing..");
        this.state = ProcessorState.PREPARED;
        this.backgroundThread = new HandlerThread("ImageHandlerThread");
        HandlerThread handlerThread = this.backgroundThread;
        if (handlerThread == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backgroundThread");
        }
        handlerThread.start();
        HandlerThread handlerThread2 = this.backgroundThread;
        if (handlerThread2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backgroundThread");
        }
        Looper looper = handlerThread2.getLooper();
        this.backgroundHandler = new Handler(looper);
    }

    /**
     * Stops the background thread; call it when the processor is no longer needed.
     */
    public final void release() {
        // The state guard makes a second call a no-op.
        if (this.state != ProcessorState.RELEASED) {
            Timber.d("Releasing..");
            this.state = ProcessorState.RELEASED;
            HandlerThread handlerThread = this.backgroundThread;
            if (handlerThread == null) {
                Intrinsics.throwUninitializedPropertyAccessException("backgroundThread");
            }
            // quitSafely lets messages that are already due finish and discards delayed ones. join
            // then waits for the thread to end, so no background action is still running when
            // release returns.
            handlerThread.quitSafely();
            try {
                HandlerThread handlerThread2 = this.backgroundThread;
                if (handlerThread2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("backgroundThread");
                }
                handlerThread2.join();
            } catch (InterruptedException e) {
                Timber.d((Throwable) e, "Error stopping background thread");
            }
        }
    }

    /**
     * Rotates the last loaded image by 270 degrees in the background
     */
    public final void rotate270() {
        Timber.d("Rotating image 270 degrees");
        // RotateImageAction does the work; it is dropped if the processor is not prepared.
        postToBackground(new RotateImageAction(this));
    }

    /**
     * Cancels the rotations done to the loaded image and posts the result on the main thread
     */
    public final void cancelRotations() {
        Timber.d("Canceling rotations done");
        postToBackground(new CancelRotationAction(this));
    }

    /**
     * @return whether the image is unchanged (not rotated, enhanced, etc).
     */
    public final boolean isUnchanged() {
        // Compares by value through ImageCharacteristics.equals, so a field set back to its
        // original value makes the image count as unchanged again.
        return Intrinsics.areEqual(this.imageCharacteristics, this.originalCharacteristics);
    }

    /**
     * In the INITIALIZED or RELEASED state the action is logged and discarded, never queued for
     * later. Otherwise it is wrapped in a RunnableAdapter for the handler.
     */
    private void postToBackground(@NonNull Function0<Unit> postAction) {
        if (this.state == ProcessorState.PREPARED) {
            Handler handler = this.backgroundHandler;
            if (handler == null) {
                Intrinsics.throwUninitializedPropertyAccessException("backgroundThreadHandler");
            }
            handler.post(new RunnableAdapter(postAction));
            return;
        }
        Timber.w("Background task not posted, state was " + this.state);
    }

    private void loadBitmap(String filePath, int rotation, Function1<? super Bitmap, Unit> onLoaded) {
        // Returns silently when the Context is gone, so onLoaded may never run.
        if (this.contextRef.get() != null) {
            ActivityComponentInjector component = RcsApplication.getRcsComponent();
            RequestCreator request = component.getPicasso().load(new File(filePath));
            // -1 means the rotation is left as it is
            if (rotation != -1) {
                // Any value other than -1, including 0, is passed to Picasso as degrees. For
                // example, 90 turns the decoded bitmap a quarter turn.
                request.rotate((float) rotation);
            }
            this.picassoTarget = new PicassoTargetAdapter(this, filePath, rotation, onLoaded);
            request.into(this.picassoTarget);
        }
    }

    private void postToMain(@NonNull Function0<Unit> action) {
        // Unlike postToBackground this is not gated on state. DeliverResultRunnable receives both
        // the processor and the action.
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
