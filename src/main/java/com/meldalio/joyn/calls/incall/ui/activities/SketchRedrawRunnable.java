package com.meldalio.joyn.calls.incall.ui.activities;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import com.meldalio.joyn.malmal.ui.widget.drawing.EraserTool;
import com.meldalio.joyn.malmal.ui.widget.drawing.FreehandStrokeView;
import com.meldalio.joyn.malmal.ui.widget.drawing.PenTool;

final class SketchRedrawRunnable implements Runnable {

    final SharedSketchActivity activity;

    SketchRedrawRunnable(SharedSketchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Redraw sketch
        final Drawable savedBackground = activity.mPaintingScreen.getBackground();
        // The background is read before the canvas is reset and set again after it, so the reset only drops
        // strokes.
        activity.mPaintingScreen.initFromLayout();
        activity.mPaintingScreen.setBackgroundDrawable(savedBackground);
        final ArrayList<FreehandStrokeView> strokes = new ArrayList<>();
        // Strokes are rebuilt in stored order, so later strokes and erasers apply over earlier
        // ones; erase entries take no color.
        for (SharedSketchActivity.SketchDrawing drawing : activity.drawings) {
            final FreehandStrokeView stroke;
            if (drawing.erase) {
                stroke = new EraserTool(drawing.width);
                ((EraserTool) stroke).setPoints(drawing.points);
            } else {
                stroke = new PenTool(drawing.width, drawing.color);
                ((PenTool) stroke).setPoints(drawing.points);
            }
            strokes.add(stroke);
        }
        //redrawn last strokes
        activity.mPaintingScreen.addStrokes(strokes);
        //allow add each new stroke to canvas
        activity.mPaintingScreen.postInvalidate();
    }
}
