/*
 * Layout for drawing over a shared map during a call: it holds a PaintingScreen and a BottomMenu
 * and relays strokes, undo, follow toggles, pinch zoom and gesture start and end to a
 * SharedMapListener. onFinishInflate binds the two child views. setUp must then be called with the
 * listener before any menu or painting callback fires. onDetachedFromWindow unbinds the views and
 * clears the listener. Drawing stays off until the draw or eraser option is selected, and
 * deselecting either one resets and hides the painting layer.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.BottomMenu;
import com.meldalio.joyn.malmal.MalmalSize;
import com.meldalio.joyn.malmal.MalmalTool;
import com.meldalio.joyn.malmal.ui.PaintingSettings;
import com.meldalio.joyn.malmal.ui.fragments.ColorPaletteFragment;
import com.meldalio.joyn.malmal.ui.fragments.SizeFragment;
import com.meldalio.joyn.malmal.ui.widget.PaintingScreen;

public class SharedMapCanvasView extends RelativeLayout implements BottomMenu.OptionListener, PaintingSettings, PaintingScreen.Listener {

    @BindView(R.id.incall_sharedmap_screen)
    PaintingScreen paintingScreen;

    @BindView(R.id.incall_sharedmap_bottom_menu)
    BottomMenu mBottomMenu;

    /**
     * Set by setUp and cleared on detach; onStrokeMoved, the option callbacks, onChanged, onFailed
     * and SharedMapScaleListener dereference it without a null check, so they must only run
     * between those two points.
     */
    SharedMapListener listener;

    /**
     * Holds the result of ButterKnife.bind in onFinishInflate. unbind nulls paintingScreen and
     * mBottomMenu.
     */
    private Unbinder unbinder;

    public SharedMapCanvasView(Context context) {
        super(context);
    }

    public SharedMapCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharedMapCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SharedMapCanvasView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Saves the current tool, lets initFromLayout reset the screen, then restores the tool, so the
     * user's choice survives the reset. SharedMapScaleListener calls this at the start of each
     * pinch.
     */
    public final void refreshPainting() {
        final MalmalTool tool = paintingScreen.getToolType();
        paintingScreen.initFromLayout();
        paintingScreen.setToolType(tool);
    }

    @Override
    public final void onStrokeMoved(final float x, final float y) {
        // Each stroke point is forwarded with the current colour, size and eraser flag. setUp
        // must have set listener before this runs.
        listener.onStrokeDrawn(x, y, getColor2(), getSize2(), getTool().isEraser());
    }

    @Override
    public final void onOptionSelected(final int itemId) {
        // Draw and eraser both enable touch and show the layer, but only eraser changes the tool
        // type, so selecting draw keeps whatever tool was current. The colour and size buttons
        // carry fragments built with this view as their PaintingSettings; their ids reach default
        // and do nothing here.
        switch (itemId) {
            case R.id.bottom_menu_bounds:
                listener.onFollowChanged(true);
                return;
            case R.id.bottom_menu_eraser:
                paintingScreen.setTouchEnabled(true);
                paintingScreen.setVisibility(View.VISIBLE);
                paintingScreen.setToolType(MalmalTool.Eraser);
                return;
            case R.id.bottom_menu_draw_tool:
                paintingScreen.setTouchEnabled(true);
                paintingScreen.setVisibility(View.VISIBLE);
                return;
            case R.id.bottom_menu_undo:
                listener.onUndo();
                return;
            default:
                return;
        }
    }

    public final void setUp(FragmentManager fm, @NonNull SharedMapListener listener) {
        this.listener = listener;
        paintingScreen.setListener(this);
        // Touch starts disabled; only selecting the draw or eraser option turns it on.
        paintingScreen.setTouchEnabled(false);
        // Touches on the painting screen go to ScaleTouchListener together with this detector,
        // whose SharedMapScaleListener turns pinch steps into onZoom calls.
        ScaleGestureDetector scal = new ScaleGestureDetector(getContext(), new SharedMapScaleListener(this));
        paintingScreen.setOnTouchListener(new ScaleTouchListener(this, scal));

        mBottomMenu.setUpViewPager(fm);
        mBottomMenu.setMenuListener(this);
        mBottomMenu.addButton(R.id.bottom_menu_draw_tool, R.drawable.ic_menu_malmal_tools);
        mBottomMenu.addButton(R.id.bottom_menu_eraser, R.drawable.ic_menu_malmal_eraser);
        mBottomMenu.addFragmentButton(R.id.bottom_menu_color, R.drawable.ic_menu_malmal_colors, ColorPaletteFragment.newInstance(this), false);
        mBottomMenu.addFragmentButton(R.id.bottom_menu_size, R.drawable.ic_menu_malmal_size, SizeFragment.newInstance(this), true);
        mBottomMenu.addButton(R.id.bottom_menu_bounds, R.drawable.ic_shared_map_follow);
        mBottomMenu.addSelectionButton(R.id.bottom_menu_undo, R.drawable.ic_menu_shared_undo);
    }

    @Override
    public final void setSize(MalmalSize size) {
        // The null checks let these setters run before binding or after unbind. Each one also
        // closes the open bottom-menu panel once the choice is applied.
        if (paintingScreen != null) {
            paintingScreen.setBrushSize(size);
        }
        if (mBottomMenu != null) {
            mBottomMenu.closeItemMenu();
        }
    }

    @Override
    public final void setTool(MalmalTool tool) {
        if (paintingScreen != null) {
            paintingScreen.setToolType(tool);
        }
        if (mBottomMenu != null) {
            mBottomMenu.closeItemMenu();
        }
    }

    @Override
    public final void setColor(int color) {
        if (paintingScreen != null) {
            paintingScreen.setColor(color);
        }
        if (mBottomMenu != null) {
            mBottomMenu.closeItemMenu();
        }
    }

    @Override
    public final void onOptionDeselected(final int itemId) {
        // Reverse of onOptionSelected: deselecting bounds turns following off. Leaving draw or
        // eraser disables touch, resets the layer with initFromLayout and hides it, and other ids
        // are ignored.
        switch(itemId) {
            case R.id.bottom_menu_bounds:
                listener.onFollowChanged(false);
                return;
            case R.id.bottom_menu_eraser:
            case R.id.bottom_menu_draw_tool:
                paintingScreen.setTouchEnabled(false);
                paintingScreen.initFromLayout();
                paintingScreen.setVisibility(View.INVISIBLE);
                return;
        }
    }

    @Override
    public final int getColor2() {
        // When the screen is not bound, these getters fall back to black,
        // PaintingScreen.DEFAULT_SIZE and PaintingScreen.DEFAULT_TOOL, so onStrokeMoved still has
        // values to send.
        if (paintingScreen != null) {
            return paintingScreen.getColor();
        }
        return Color.BLACK;
    }

    @Override
    public final MalmalSize getSize2() {
        if (paintingScreen != null) {
            return paintingScreen.getBrushSize();
        }
        return PaintingScreen.DEFAULT_SIZE;
    }

    @Override
    public final void onChanged() {
        // The PaintingScreen.Listener callbacks map to the shared-map listener: onChanged becomes
        // onGestureStart and onFailed becomes onGestureEnd.
        listener.onGestureStart();
    }

    @Override
    public final void onFailed() {
        listener.onGestureEnd();
    }

    @Override
    public final MalmalTool getTool() {
        if (paintingScreen != null) {
            return paintingScreen.getToolType();
        }
        return PaintingScreen. DEFAULT_TOOL;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This requires onFinishInflate to have run, since unbinder is set only there. Because
        // unbinding nulls both child fields, the null-guarded setters and getters fall back to
        // their defaults afterwards.
        unbinder.unbind();

        // Clearing the listener releases the caller after detach; listener-based callbacks need
        // setUp to set it again.
        listener = null;
    }

    @Override
    protected void onFinishInflate() {
       // Binding fills paintingScreen and mBottomMenu, which setUp and the other callbacks rely
       // on.
       unbinder = ButterKnife.bind(this);
       super.onFinishInflate();
    }

    /**
     * Receiver for everything the canvas produces: zoom factors, stroke points with their colour,
     * size and eraser flag, undo, follow on and off, and gesture start and end.
     */
    public interface SharedMapListener {
        void onZoom(float factor);

        void onStrokeDrawn(float x, float y, int color, MalmalSize brushSize, boolean eraser);

        void onUndo();

        void onFollowChanged(boolean following);

        void onGestureStart();

        void onGestureEnd();
    }
}
