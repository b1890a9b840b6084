/*
 * Runs a sketch canvas shared with the other party of a call, built on PaintingActivity, and swaps
 * strokes, undos, background colors and images with them through a SketchSession. A local stroke
 * is collected point by point as canvas fractions, becomes a SketchDrawing when the change
 * completes, is kept in drawings and is sent from the shared executor. Remote actions arrive
 * through SketchEventListener, are applied on the UI thread, and cause a redraw from the same
 * drawings list. The session field is volatile and copied into a local before each send, so a
 * reset to null between the check and the call cannot hit a null. onCreate registers the
 * phone-state receiver twice, subscribes to EventBus and creates the in-call delegate; onDestroy
 * undoes all of them.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ActivityLaunchParams;
import com.meldalio.joyn.calls.incall.ui.InCallActionsDelegate;
import com.meldalio.joyn.calls.incall.ui.InCallCallback;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;
import com.meldalio.joyn.common.ui.widget.FloatingActionsMenu;
import com.meldalio.joyn.malmal.MalmalTool;
import com.meldalio.joyn.malmal.ui.activities.PaintingActivity;
import com.meldalio.joyn.malmal.ui.fragments.ColorPaletteFragment;
import com.meldalio.joyn.malmal.ui.fragments.SizeFragment;
import com.meldalio.joyn.malmal.ui.fragments.ToolFragment;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchListener;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchSession;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.BackgroundColorAction;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.CloseAction;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.DrawingAction;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.ImageAction;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.SketchAction;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.UndoAction;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.ui.widget.ZoomLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import timber.log.Timber;

/**
 * Sketch shared with the other party during a call. Both sides draw on the same canvas: local
 * strokes go to the session when they end, remote strokes, undos, background colors and images
 * are replayed here. An outgoing sketch sends its invitation from the send button; an incoming
 * one is accepted as the screen opens.
 */
public class SharedSketchActivity extends PaintingActivity implements InCallCallback {

    FloatingActionButton fabZoom;
    ZoomLayout zoomContainer;
    ImageView sendButton;

    ContactsApi2 contactNames;
    EnrichedCallApi sketchHelper;

    /**
     * The image task running now; a new one cancels it.
     */
    AsyncTask<Void, ?, ?> backgroundTask;
    /**
     * Set to null when an invitation fails and when SaveDrawingTask completes; callers copy it
     * into a local and test isActive on that copy, because another thread may clear it in between.
     */
    volatile SketchSession session;
    String sessionId;
    boolean incomingSession;
    /**
     * One listener object for the activity's lifetime, so session callbacks always lead back to
     * this screen.
     */
    final SketchListener sessionListener = new SketchEventListener(this);
    /**
     * Every stroke on the canvas, local and remote, in drawing order, so the canvas can be
     * rebuilt after an undo.
     */
    final List<SketchDrawing> drawings = new ArrayList<>();
    /**
     * Created in onCreate and released in onDestroy, which unbinds the call service if it was
     * bound.
     */
    InCallActionsDelegate inCallActions;

    /**
     * Points of the stroke in progress, as fractions of the canvas; onStrokeMoved appends to it
     * and onChanged empties it.
     */
    private final List<PointF> strokePoints = new ArrayList<>();
    /**
     * One receiver object registered twice, once for the system phone-state broadcast and once
     * locally for the on-hold action, so onDestroy removes it from both managers.
     */
    private final BroadcastReceiver phoneStateReceiver = new SharedSketchPhoneStateReceiver(this);
    /**
     * Set once by endSession; later calls return at once.
     */
    private boolean ending;

    /**
     * Opens the sketch for an outgoing invitation to the given number.
     */
    public static void launchSketch(Context context, String phoneNumber) {
        Intent intent = new Intent(context, SharedSketchActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is reused and gets the
        // intent through onNewIntent rather than a second screen being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // No sessionId extra is added, so onCreate treats this launch as outgoing and shows the
        // send button.
        intent.putExtra("phoneNumber", phoneNumber);
        context.startActivity(intent);
    }

    /**
     * Intent for an accepted incoming sketch session.
     */
    public static Intent createSessionIntent(Context context, String phoneNumber, String sessionId, int sessionState) {
        Intent intent = new Intent(context, SharedSketchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("phoneNumber", phoneNumber);
        // A non-null sessionId is what makes onCreate treat the screen as incoming and accept the
        // session itself.
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sessionState", sessionState);
        return intent;
    }

    private static Executor executor() {
        // Session calls can block, so sends go to this shared executor rather than running on the
        // UI thread.
        return RcsApplication.getRcsComponent().getScheduledExecutor();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.shared_sketch_activity;
    }

    @Override
    protected final String getRootDirectory() {
        return RcsSettings.getInstance().getMalmalRootDirectory();
    }

    @Override
    protected final String createFileName() {
        // The millisecond timestamp keeps successive saves from overwriting each other, unless two
        // fall in the same millisecond.
        return "sketch_" + System.currentTimeMillis();
    }

    @Override
    protected final boolean setupBottomMenu() {
        mBottomMenu.addDrawToolButton(ToolFragment.newInstance(this));
        mBottomMenu.addButton(R.id.bottom_menu_eraser, R.drawable.ic_menu_malmal_eraser);
        mBottomMenu.addFragmentButton(R.id.bottom_menu_color, R.drawable.ic_menu_malmal_colors,
                ColorPaletteFragment.newInstance(this), false);
        mBottomMenu.addFragmentButton(R.id.bottom_menu_size, R.drawable.ic_menu_malmal_size,
                SizeFragment.newInstance(this), true);
        // The background button is a selection button, so taps go through onOptionSelected, which
        // opens the background dialog.
        mBottomMenu.addSelectionButton(R.id.bottom_menu_bg, R.drawable.ic_menu_malmal_bg);
        return true;
    }

    @Override
    public final void onOptionSelected(int optionId) {
        // The eraser is a tool switch rather than a fragment: selecting it sets the eraser tool,
        // and deselecting restores the tool chosen before.
        if (optionId == R.id.bottom_menu_bg) {
            showBackgroundDialog();
        } else if (optionId == R.id.bottom_menu_eraser) {
            mPaintingScreen.setToolType(MalmalTool.Eraser);
        }
    }

    @Override
    public final void onOptionDeselected(int optionId) {
        if (optionId == R.id.bottom_menu_eraser) {
            mPaintingScreen.restoreTool();
        }
    }

    @Override
    public final void onFailed() {
        Timber.w("Shared sketch canvas could not be created");
    }

    /**
     * Example: on a 1080 by 1920 canvas, a point at (540, 480) is stored as (0.5, 0.25), so the
     * other device can scale it to its own canvas size.
     */
    @Override
    public final void onStrokeMoved(float x, float y) {
        // The session and the redraws take points as fractions of the canvas size
        strokePoints.add(new PointF(x / mPaintingScreen.getCanvasWidth(), y / mPaintingScreen.getCanvasHeight()));
    }

    /**
     * A finished local stroke is kept for redraws and sent to the other party; so is a removed
     * background, the only change without a stroke that leaves a plain color (a new canvas has no
     * background, a picture is a bitmap).
     */
    @Override
    public final void onChanged() {
        super.onChanged();
        // No collected points means the change did not come from a stroke.
        if (strokePoints.isEmpty()) {
            if (mPaintingScreen.getBackground() instanceof ColorDrawable) {
                onBackgroundColorPicked(mPaintingScreen.getBackgroundColor());
            }
            return;
        }
        // The width is taken in pixels from the current brush size, and local is true so a remote
        // undo never removes this stroke.
        final SketchDrawing drawing = new SketchDrawing(mPaintingScreen.getToolType().isEraser(),
                mPaintingScreen.getBrushSize().getPixelSize(this), mPaintingScreen.getColor(),
                strokePoints.toArray(new PointF[strokePoints.size()]), true);
        // Cleared before the next stroke starts, so its points are not merged with this one's.
        strokePoints.clear();
        drawings.add(drawing);
        // The stroke stays in drawings even when no active session exists; it is just not sent.
        final SketchSession current = session;
        if (current != null && current.isActive()) {
            executor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Failures are only logged, so a lost stroke stays on this canvas but
                        // never reaches the other side.
                        current.addDrawing(drawing.width, drawing.color, drawing.erase, drawing.points);
                    } catch (Exception e) {
                        Timber.d(e, "Error sending sketch drawing");
                    }
                }
            });
        }
    }

    @Override
    protected final void onImagePicked(String filePath) {
        super.onImagePicked(filePath);
        runOnUiThread(new SketchTaskStarter(this, filePath));
    }

    @Override
    protected final void onBackgroundColorPicked(final int color) {
        // Runs both for a color the user picks and for the plain color that onChanged reports
        // after a background is removed.
        super.onBackgroundColorPicked(color);
        final SketchSession current = session;
        // Without an active session the color only changes here.
        if (current != null && current.isActive()) {
            executor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        current.setBackgroundColor(color);
                    } catch (Exception e) {
                        Timber.d(e, "Error sending sketch background color");
                    }
                }
            });
        }
    }

    @Override
    protected final void showCloseDialog() {
        new ConfirmDialog.Builder(this)
                .setTitle(R.string.shared_sketch_close_dialog_title)
                .setButtonOneText(R.string.shared_sketch_close_dialog_positive)
                .setButtonTwoText(R.string.shared_sketch_close_dialog_negative)
                .setListener(new SketchConfirmDialogListener(this))
                .create()
                .show();
    }

    /**
     * Sends the invitation; the button comes back only when it fails.
     */
    final void onSendButtonClicked() {
        // Hidden before the task is queued, so a second tap cannot queue a second invitation.
        sendButton.setVisibility(View.GONE);
        executor().execute(new SketchSessionRunnable(this));
    }

    final void zoomPainting() {
        zoomContainer.toggleZoom();
    }

    /**
     * The invitation could not be started: the session is dropped so a retry starts a new one.
     */
    final void showInvitationFailed() {
        // Cleared at once so the next start does not run with the failed session; the contact name
        // is resolved before the UI work is posted.
        session = null;
        runOnUiThread(new InvitationFailRunnable(this, contactNames.getDisplayName(phoneNumber)));
    }

    /**
     * The other side ended the sketch: a dialog tells the user, and any of its buttons ends the
     * sketch here too.
     */
    final void showSessionEnded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog cannot be shown on a finishing activity, for example once endSession
                // has already finished the screen.
                if (isFinishing()) {
                    return;
                }
                new InfoDialog.Builder(SharedSketchActivity.this)
                        .setTitleText(getString(R.string.shared_sketch_terminated, contactNames.getDisplayName(phoneNumber)))
                        .setButtonLabelRes(R.string.info_dialog_ok)
                        .setListener(new SketchDialogListener(SharedSketchActivity.this))
                        .create()
                        .show();
            }
        });
    }

    /**
     * Ends the sketch once: the drawing is saved, its snapshot handed to the session, the session
     * closed and the screen finished.
     */
    final void endSession() {
        // The close dialog and the ended dialog can both lead here; only the first call goes on.
        if (ending) {
            return;
        }
        ending = true;
        runOnUiThread(new SketchBitmapRunnable(this, true));
    }

    /**
     * A remote drawing, undo, background or image, applied on the UI thread.
     */
    final void applyAction(SketchAction action) {
        if (action instanceof DrawingAction) {
            DrawingAction drawing = (DrawingAction) action;
            // Remote points are taken as fractions of the canvas, the same form that onStrokeMoved
            // produces for local strokes.
            List<PointF> points = drawing.getPoints();
            // The width is cut to an int, so 4.7 becomes 4; local is false, which makes this
            // stroke a target for remote undos.
            drawings.add(new SketchDrawing(drawing.isErase(), (int) drawing.getWidth(), drawing.getColor(),
                    points.toArray(new PointF[points.size()]), false));
            // The redraw is queued on the canvas view and rebuilds it from the drawings list.
            mPaintingScreen.post(new SketchRedrawRunnable(this));
        } else if (action instanceof UndoAction) {
            // Walks from newest to oldest and removes only the newest remote stroke; with [L1, R1,
            // L2, R2, L3] it removes R2. With no remote strokes nothing is removed, but a redraw
            // is still posted.
            for (int i = drawings.size() - 1; i >= 0; i--) {
                if (!drawings.get(i).local) {
                    drawings.remove(i);
                    break;
                }
            }
            mPaintingScreen.post(new SketchRedrawRunnable(this));
        } else if (action instanceof BackgroundColorAction) {
            setBackgroundColor2(((BackgroundColorAction) action).getColor());
        } else if (action instanceof ImageAction) {
            // Received image bytes are handed to SharedSketchLoader on the UI thread.
            runOnUiThread(new SharedSketchLoader(this, ((ImageAction) action).getBytes()));
        } else if (action instanceof CloseAction) {
            // An explicit close from the other side gets the same dialog as onEnded and onAborted.
            showSessionEnded();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RcsApplication.getRcsComponent().inject(this);
        super.onCreate(savedInstanceState);

        // Only an intent from createSessionIntent has this extra, so launchSketch intents give
        // null and an outgoing sketch.
        sessionId = getIntent().getStringExtra("sessionId");
        incomingSession = sessionId != null;
        inCallActions = new InCallActionsDelegate(this);
        zoomContainer.setZoomChangeListener(new SketchZoomListener(this));

        FloatingActionsMenu callMenu = (FloatingActionsMenu) findViewById(R.id.shared_sketch_call_menu);
        // Button 0 is the microphone and button 1 the speaker; each starts in the state the
        // delegate reports now.
        callMenu.addButton(0, R.drawable.ic_mic, inCallActions.isMuted());
        callMenu.addButton(1, R.drawable.ic_vs_speaker_on, inCallActions.isSpeakerOn());
        callMenu.setListener(new SketchMenuListener(this, callMenu));

        // Phone-state changes arrive as a system broadcast, while the on-hold notice comes through
        // the local broadcast manager.
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        LocalBroadcastManager.getInstance(this).registerReceiver(phoneStateReceiver, new IntentFilter("PHONE_STATE_ON_HOLD"));

        // An incoming sketch is accepted once its canvas is laid out, so the session has its width; an outgoing one
        // waits for the send button.
        if (incomingSession) {
            // An incoming session needs no invitation, so its send button is never shown.
            sendButton.setVisibility(View.GONE);
            mPaintingScreen.post(new Runnable() {
                @Override
                public void run() {
                    // The session start is moved off the UI thread onto the shared executor.
                    executor().execute(new SketchSessionRunnable(SharedSketchActivity.this));
                }
            });
        }
        // EventBus is subscribed last, so onEventReceived only runs once the fields above are set.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on each resume; onDestroy posts the other form, built with true.
        EventBus.getDefault().post(new ActivityLaunchParams(this, (byte) 0));
    }

    @Override
    protected void onDestroy() {
        // EventBus is unsubscribed first, so no reconnect event can start a session while the
        // screen is torn down.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new ActivityLaunchParams(this, true));
        LocalBroadcastManager.getInstance(this).unregisterReceiver(phoneStateReceiver);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is only logged.
            unregisterReceiver(phoneStateReceiver);
        } catch (IllegalArgumentException e) {
            Timber.d("Receiver not registered");
        }
        if (backgroundTask != null) {
            // cancel(true) also interrupts the background thread of the running image task.
            backgroundTask.cancel(true);
        }
        inCallActions.release();
        super.onDestroy();
    }

    /**
     * After an IMS reconnect a running session is reconnected; before the first start nothing
     * happens.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventReceived(FlagValue flagValue) {
        if (flagValue.empty && session != null) {
            // This handler already runs on an EventBus background thread, so the runnable is
            // called directly rather than through the executor.
            new SketchSessionRunnable(this).run();
        }
    }

    /**
     * One stroke as the session carries it: eraser or pen, width in pixels, color and points.
     */
    static final class SketchDrawing {
        final boolean erase;
        final int width;
        /**
         * For a local stroke, the width is in pixels from the brush size; for a remote one, it is
         * the session's width cut to an int.
         */
        final int color;
        /**
         * Fractions of the canvas size, not pixels.
         */
        final PointF[] points;
        /**
         * Drawn here rather than received, so a remote undo skips it.
         */
        final boolean local;

        SketchDrawing(boolean erase, int width, int color, PointF[] points, boolean local) {
            this.erase = erase;
            this.width = width;
            this.color = color;
            this.points = points;
            this.local = local;
        }
    }

    /**
     * Saves the final drawing; once saved, the file becomes the session's snapshot and the
     * session is closed before the screen finishes.
     */
    final class SaveDrawingTask extends SaveMalmalTask {

        SaveDrawingTask(boolean finishAfterSave) {
            super(finishAfterSave);
        }

        @Override
        protected void onSaveComplete(final String fileName) {
            // The session is taken and cleared before the handoff, so later strokes and colors see
            // null and are not sent to a closing session.
            final SketchSession current = session;
            session = null;
            if (current != null) {
                executor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A failed save gives a null name; the snapshot is then skipped but
                            // the session is still closed.
                            if (fileName != null) {
                                current.saveSnapshot(fileName);
                            }
                        } catch (Exception e) {
                            Timber.i(e, "Failed to save shared sketch snapshot");
                        }
                        // The listener is removed before cancel, so callbacks caused by the cancel
                        // no longer reach this screen.
                        current.removeListener();
                        current.cancel();
                    }
                });
            }
            // Called without waiting for the snapshot and cancel running on the executor.
            super.onSaveComplete(fileName);
        }
    }

    /**
     * Writes a received background image to the drawings folder and shows it behind the strokes.
     */
    static final class ImageSaveTask extends AsyncTask<Void, Void, String> {
        private final SharedSketchActivity activity;
        private final byte[] imageBytes;

        ImageSaveTask(SharedSketchActivity activity, byte[] imageBytes) {
            this.activity = activity;
            this.imageBytes = imageBytes;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The timestamp keeps names apart between images; the .jpg suffix is set whatever the
            // bytes hold.
            File file = new File(activity.getRootDirectory(), "sketch_image_" + System.currentTimeMillis() + ".jpg");
            // If the folders cannot be made, opening the stream throws, which is caught below and
            // gives null.
            file.getParentFile().mkdirs();
            // The stream is closed by try-with-resources, even when writing fails.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(imageBytes);
                return file.getPath();
            } catch (Exception e) {
                Timber.i(e, "Failed to save shared sketch image");
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            // Runs on the UI thread; it is skipped when the write failed or the screen is closing.
            if (path != null && !activity.isFinishing()) {
                activity.setBackgroundImage(path);
            }
        }
    }

    /**
     * Sends a picked background image to the session, scaled to at most 1024 pixels a side.
     */
    static final class BackgroundImageSendTask extends AsyncTask<Void, Void, Void> {
        private final SharedSketchActivity activity;
        /**
         * The session is captured when the task is built, so a later reset of the activity's field
         * does not change it.
         */
        private final SketchSession session;
        private final String imagePath;

        BackgroundImageSendTask(SharedSketchActivity activity, SketchSession session, String imagePath) {
            this.activity = activity;
            this.session = session;
            this.imagePath = imagePath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (session == null || !session.isActive()) {
                Timber.d("No active sketch session for image of %s", activity.phoneNumber);
                return null;
            }
            // decodeFile gives null for a missing or undecodable file.
            Bitmap image = BitmapFactory.decodeFile(imagePath);
            if (image == null) {
                Timber.d("Image could not be decoded: %s", imagePath);
                return null;
            }
            // Example: 4000 by 3000 gives 1024 / 4000 = 0.256, which scales to 1024 by 768; 800 by
            // 600 gives 1.28, capped at 1, so the image is left as it is.
            float scale = Math.min(1f, 1024f / Math.max(image.getWidth(), image.getHeight()));
            if (scale < 1f) {
                image = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
                        Math.round(image.getHeight() * scale), true);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Re-encoded as JPEG at quality 80 whatever format the source file had.
            image.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
            try {
                // A failed send is only logged, so the image shows here but not on the other side.
                session.addImage(bytes.toByteArray());
            } catch (Exception e) {
                Timber.d(e, "Error sending sketch image");
            }
            return null;
        }
    }

    /**
     * Session events: start, remote actions, the end by the other side, an abort and errors.
     */
    static final class SketchEventListener implements SketchListener {
        final SharedSketchActivity activity;

        SketchEventListener(SharedSketchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStarted() {
            Timber.d("Shared sketch started with %s", activity.phoneNumber);
        }

        @Override
        public void onReconnected(String reconnectedSessionId) {
            Timber.d("Shared sketch reconnected as %s", reconnectedSessionId);
        }

        @Override
        public void onActionsReceived(final SketchAction[] actions) {
            // Actions are applied on the UI thread in the order received, since applyAction
            // changes the drawings list and the views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SketchAction action : actions) {
                        activity.applyAction(action);
                    }
                }
            });
        }

        @Override
        public void onEnded() {
            // A normal end and an abort lead to the same dialog, whose buttons end the sketch
            // here.
            activity.showSessionEnded();
        }

        @Override
        public void onAborted(int reason) {
            Timber.d("Shared sketch aborted. Reason: %s", reason);
            activity.showSessionEnded();
        }

        @Override
        public void onError(int error) {
            Timber.d("Shared sketch error %s", error);
            // Before the other side joined, an error means the invitation failed.
            if (activity.incomingSession || (activity.session != null && activity.session.isActive())) {
                activity.showSessionEnded();
            } else {
                activity.showInvitationFailed();
            }
        }
    }
}
