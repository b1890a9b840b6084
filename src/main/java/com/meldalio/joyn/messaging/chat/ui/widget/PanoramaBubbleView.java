/*
 * An image chat bubble whose content is a panorama view: touch hit tests go to the panorama child,
 * and drawing is clipped to the bubble's path.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.meldalio.joyn.R;
import com.meldalio.joyn.panorama.ui.widget.PanoramaView;

public class PanoramaBubbleView extends ImageBubbleView {

    public PanoramaBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setLayerType(LAYER_TYPE_NONE, null);
    }

    public PanoramaBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(LAYER_TYPE_NONE, null);
    }

    @Override
    public final boolean hitTest(float x, float y) {
        // Returns whatever the panorama child's onScroll reports for the point, so a child with
        // this id must be present.
        PanoramaView panoramaView = (PanoramaView) findViewById(R.id.chat_item_panorama_view);
        return panoramaView.onScroll(x, y);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // With children, content is drawn only once the inherited path is set, and is then clipped
        // to it. Without children, it is drawn unclipped.
        if (getChildCount() > 0) {
            if (path != null) {
                canvas.clipPath(path);
                drawSuperContent(canvas);
            }
        } else {
            drawSuperContent(canvas);
        }
    }

    @Override
    public final boolean shouldClipContent() {
        return true;
    }

}
