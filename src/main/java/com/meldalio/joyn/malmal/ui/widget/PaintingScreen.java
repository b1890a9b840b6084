package com.meldalio.joyn.malmal.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.malmal.MalmalSize;
import com.meldalio.joyn.malmal.MalmalTool;
import com.meldalio.joyn.malmal.ui.MalmalPicture;
import com.meldalio.joyn.malmal.ui.widget.drawing.BrushTool;
import com.meldalio.joyn.malmal.ui.widget.drawing.EraserTool;
import com.meldalio.joyn.malmal.ui.widget.drawing.FreehandStrokeView;
import com.meldalio.joyn.malmal.ui.widget.drawing.PenTool;
import com.meldalio.joyn.malmal.ui.widget.drawing.PencilTool;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

/**
 * View of the painting screen. Draws one of the drawing tools ({@link FreehandStrokeView}).
 */
public class PaintingScreen extends AppCompatImageView {
    /** Handler for the drawing operations. */
    private FreehandStrokeView tool;

    /**
     * Backs the bitmap field, so anything drawn into it stays in the picture rather than only on
     * screen.
     */
    private Canvas canvas;
    private Bitmap bitmap;

    private String backgroundName;

    private MalmalTool toolType = DEFAULT_TOOL;
    @ColorInt
    private int color = Color.BLACK;

    @ColorInt
    private int backgroundColor = Color.WHITE;

    private MalmalSize brushSize = DEFAULT_SIZE;

    /**
     * Strokes queued by addStrokes are drawn into the bitmap once, on the next onDraw, and then
     * dropped. Both sides lock on this list.
     */
    private final List<FreehandStrokeView> pendingStrokes = new ArrayList<>();

    private Listener listener;

    /** Indicates whether drawing interaction is enabled or not. */
    private boolean touchEnabled = true;

    /** used to prevent the multi-touch drawing of inconsistent lines */
    private boolean multiTouch = false;

    /** Default tool used in the freehand view. */
    public final static MalmalTool DEFAULT_TOOL = MalmalTool.Pen;

    /** Default size of the tool used in the freehand view. */
    public final static MalmalSize DEFAULT_SIZE = MalmalSize.SMALL;

    /**
     * Set by createCanvas and overwritten by restoreState from the picture's size fields, so it
     * can differ from the bitmap's own size.
     */
    private int canvasWidth;

    private int canvasHeight;

    /**
     * Taken from index 0 of the styleable and true when absent. It chooses between the
     * single-touch and multi-touch handlers.
     */
    private boolean singleTouch = true;

    public PaintingScreen(Context context) {
        super(context);

        applyAttributes(null);
    }

    public PaintingScreen(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(attrs);
    }

    public PaintingScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttributes(attrs);
    }

    /**
     * Creates new canvas with specified width and height.
     * @param width canvas width
     * @param height canvas height
     */
    private void createCanvas(int width, int height) {
        // Resets the background to plain white with no name before allocating. Any Throwable,
        // including OutOfMemoryError from the bitmap allocation, is logged and reported through
        // onFailed instead of propagating.
        try {
            setDrawingCacheEnabled(true); // Enable cache
            setBackgroundDrawable(null);
            backgroundColor = Color.WHITE;
            backgroundName = null;

            canvasWidth = width;
            canvasHeight = height;

            // ARGB_8888 takes 4 bytes per pixel, so 1080x1920 needs about 8.3 MB.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            // The tool is rebuilt because BrushTool sizes its stroke bitmap from this bitmap. An
            // active eraser is replaced by the remembered drawing tool.
            if (tool.getStrokeModel().isEraser()) {
                restoreTool();
            } else {
                setToolType(tool.getStrokeModel());
            }

            invalidate();
            notifyChanged();
        } catch (Throwable e) {
            Timber.i(e, "Can't create painting");
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    private void applyAttributes(AttributeSet attrs) {
        // Runs before any bitmap exists, so the default must not be Brush, which reads the bitmap
        // size when it is built.
        setToolType(DEFAULT_TOOL);

        // Read attributes ...
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PaintingScreen, 0, 0);

            singleTouch = a.getBoolean(0, true);

            // A TypedArray must be recycled after reading.
            a.recycle();
        }
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Saves tool state.
     *
     * @return {@code MalmalPicture} that holds current state
     */
    public final MalmalPicture saveState() {
        MalmalPicture state = new MalmalPicture();
        state.setStrokeColor(color);
        state.setCurrentTool(tool.getStrokeModel());
        state.setFillColor(backgroundColor);
        state.setName(backgroundName);
        state.setBitmap(bitmap);
        // The last non-eraser tool, which lets restoreTool return to it after erasing.
        state.setSavedTool(toolType);
        state.setSize(brushSize);

        // The canvas width and height travel in the picture's sizePixels and alpha fields.
        // restoreState reads the same fields, so both sides must change together.
        state.setSizePixels(canvasWidth);
        state.setAlpha(canvasHeight);

        return state;
    }

    /** Sets a color for the current tool. */
    public final void setColor(@ColorInt final int color) {
        this.color = color;
        tool.setColor(color);
    }

    /** Sets one of {@link MalmalSize} to set the width of the pen/brush */
    public final void setBrushSize(final MalmalSize size) {
        this.brushSize = size;
        tool.setStrokeWidth(size.getPixelSize(getContext()));
    }

    /** Sets a tool that will be used to draw on the canvas. */
    public final void setToolType(final MalmalTool type) {
        // if the current tool is not the eraser, remember it
        if (tool != null && !tool.getStrokeModel().isEraser()) {
            // Only drawing tools are remembered, so switching from eraser to eraser keeps the
            // earlier drawing tool.
            this.toolType = tool.getStrokeModel();
        }

        // Every type not listed, including Pen, falls through to the default PenTool.
        switch (type) {
            case Pencil:
                this.tool = new PencilTool(getContext(), brushSize.getPixelSize(getContext()), color);
                break;
            default:
                this.tool = new PenTool(brushSize.getPixelSize(getContext()), color);
                break;
            case Eraser:
                this.tool = new EraserTool(brushSize.getPixelSize(getContext()));
                break;
            case Brush:
                // Needs the bitmap, so Brush can only be selected after createCanvas or a restore
                // that supplied a bitmap.
                this.tool = new BrushTool(bitmap.getWidth(), bitmap.getHeight(), brushSize.getPixelSize(getContext()), color);
                break;
        }
    }

    /**
     * Restores state of the tool.
     *
     * @param state previous state
     */
    public final void restoreState(MalmalPicture state) {
        if (state == null) {
            Timber.d("Previous state is null. Unable to restore it.");
            return;
        }

        // When the picture carries no bitmap, the current bitmap and canvas are kept.
        Bitmap bmp = state.toBitmap();
        if (bmp != null) {
            bitmap = bmp;
            canvas = new Canvas(bitmap);
        }

        // setToolType overwrites toolType with the tool it replaces, so the saved tool must be
        // assigned after it.
        setToolType(state.getCurrentTool());
        toolType = state.getSavedTool();
        setColor(state.getStrokeColor());
        // White counts as no color background. Only then is a non-blank name loaded, sized by
        // canvasWidth and canvasHeight as they stand before the lines below replace them.
        if (state.getFillColor() != Color.WHITE) {
            // Goes through setBackgroundDrawable, which also clears backgroundName.
            setBackgroundColor(state.getFillColor());
        } else if (!StringUtils2.isBlank(state.getName())) {
            setBackgroundDrawable(ImageUtils.getDrawableFromPath(getContext(), state.getName(), canvasWidth, canvasHeight));
            backgroundName = state.getName();
        }

        setBrushSize(state.getSize());

        canvasWidth = state.getSizePixels();
        canvasHeight = state.getAlpha();
    }

    /**
     * Registers listener that will be notified when changes occurs.
     * @param listener listener to register
     */
    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sets canvas background name.
     * @param backgroundName background name
     */
    public final void setBackgroundName(String backgroundName) {
        this.backgroundName = backgroundName;
    }

    /**
     * Adds the specified stroke models to draw on the canvas.
     * @param models stroke models
     */
    public final void addStrokes(List<FreehandStrokeView> models) {
        // Null or empty lists are ignored.
        if (CollectionUtils.isNotEmpty(models)) synchronized (pendingStrokes) {
            pendingStrokes.addAll(models);
        }
    }

    /**
     * Enables the drawing interaction.
     * @param enabled enable/disable
     */
    public final void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * Uses the measured size, so it is only meaningful after layout. It discards the current
     * bitmap and starts a blank canvas.
     */
    public final void initFromLayout() {
        createCanvas(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Gets canvas background color.
     * @return background color
     */
    @ColorInt
    public final int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Gets custom canvas background.
     * @return background name
     */
    public final String getBackgroundName() {
        return backgroundName;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When disabled, events are reported as unhandled and reach neither onTouchEvent nor any
        // child.
        return touchEnabled && super.dispatchTouchEvent(event);
    }

    /**
     * Gets current drawing color.
     * @return drawing color
     */
    @ColorInt
    public final int getColor() {
        return color;
    }

    /**
     * Gets current drawing brush size.
     * @return brush size
     */
    public final MalmalSize getBrushSize() {
        return brushSize;
    }

    /**
     * Gets type of the current tool.
     * @return type of the tool
     */
    public final MalmalTool getToolType() {
        return this.tool.getStrokeModel();
    }

    /**
     * Gets previous tool used.
     * @return type of the previous tool
     */
    public final MalmalTool getSavedToolType() {
        return this.toolType;
    }

    /**
     * Restores previous state of the tool.
     *
     */
    public final void restoreTool() {
        setToolType(toolType);
    }

    /**
     * Exports the canvas as bitmap.
     * @return canvas bitmap
     */
    public final Bitmap exportBitmap() {
        // Gives the exported image a white base wherever the bitmap has not been painted.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        // Dropping the cache makes getDrawingCache rebuild it from the current content. Caching is
        // enabled in createCanvas.
        destroyDrawingCache();

        return getDrawingCache();
    }

    /**
     * Gets canvas width.
     * @return width
     */
    public final int getDrawnWidth() {
        // Returns 0 until a canvas exists.
        return canvas == null ? 0 : canvas.getWidth();
    }

    /**
     * Gets canvas width.
     * @return width
     */
    public final int getCanvasWidth() {
        return canvasWidth;
    }

    /**
     * Gets canvas height.
     * @return height
     */
    public final int getCanvasHeight() {
        return canvasHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // The bitmap goes to the screen first. The active stroke and queued strokes are then
            // painted into this.canvas, so they show when the bitmap is next drawn.
            canvas.drawBitmap(bitmap, 0, 0, null);

            tool.draw(this.canvas);

            synchronized (pendingStrokes) {
                for (FreehandStrokeView s : pendingStrokes) {
                    s.draw(this.canvas);
                }
                pendingStrokes.clear();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change creates the bitmap. Later resizes keep the drawing at its
        // original size.
        if (bitmap == null) {
            createCanvas(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (singleTouch) {
            return onTouchEventSingleTouch(event);
        } else {
            return onTouchEventMultiTouch(event);
        }
    }

    /**
     * TouchEvent handler in multiTouch mode.
     */
    private boolean onTouchEventMultiTouch(MotionEvent event) {
        // Every event reaches the tool here, whatever the pointer count.
        if (tool.onTouch(this, event)) {
            multiTouch = false;
            if (listener != null) {
                listener.onStrokeMoved(event.getX(), event.getY());
            }

            // Listeners are told about a change only when a stroke ends, not on every move.
            if (tool.isFinished()) {
                notifyChanged();
            }

            invalidate();
            return true;
        }

        return false;
    }

    /**
     * TouchEvent handler in singleTouch mode.
     */
    private boolean onTouchEventSingleTouch(MotionEvent event) {
        // Once a second pointer has gone down, everything except a new ACTION_DOWN is ignored
        // until the next gesture.
        if (multiTouch) {
            final int action = (event.getAction() & MotionEvent.ACTION_MASK);

            if (action != MotionEvent.ACTION_DOWN) {
                return false;
            }
        }

        // In this mode, events carrying more than one pointer never reach the tool.
        if (event.getPointerCount() <= 1) {
            if (tool.onTouch(this, event)) {
                multiTouch = false;
                if (listener != null) {
                    listener.onStrokeMoved(event.getX(), event.getY());
                }

                if (tool.isFinished()) {
                    notifyChanged();
                }

                invalidate();
                return true;
            }
        }

        final int action = (event.getAction() & MotionEvent.ACTION_MASK);

        // A pointer other than the first going down starts ignoring the gesture. The event itself
        // is reported as unhandled.
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getActionIndex() > 0) {
            multiTouch = true;
        }

        return false;

    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Routed through setBackgroundDrawable so that backgroundColor and backgroundName stay in
        // step.
        setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);

        // A bitmap background resets the color to white, which restoreState treats as "use the
        // name". A color background clears the name. Any other drawable, including null, leaves
        // both fields alone.
        if (drawable instanceof BitmapDrawable) {
            backgroundColor = Color.WHITE;
        } else if (drawable instanceof ColorDrawable) {
            backgroundName = null;
            backgroundColor = ((ColorDrawable) drawable).getColor();
        }
    }

    /** A view listener interface for interactive drawing events. */
    public interface Listener {
        /**
         * React to drawing changes.
         */
        void onChanged();

        /**
         * React to stroke movements.
         */
        void onStrokeMoved(float x, float y);

        /**
         * React to canvas creation failure.
         */
        void onFailed();
    }
}
