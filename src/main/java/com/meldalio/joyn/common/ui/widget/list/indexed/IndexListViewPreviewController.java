/*
 * Draws the section letter being touched on the index bar as a large glyph centred in the preview
 * area. It passes 500 to its FadingController superclass, and both paints take currentAlpha()
 * again on every draw so later alpha changes appear. The letter is turned into a path and painted
 * twice: first an outline in the theme's window background colour, then a fill in the secondary
 * text colour over it.
 */
package com.meldalio.joyn.common.ui.widget.list.indexed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.ViewUtils;

/**
 * Preview used for touch events inside the index bar
 */
public class IndexListViewPreviewController extends FadingController {
    private Paint strokePaint;
    private Paint fillPaint;
    private int previewWidth;
    private int previewHeight;

    public IndexListViewPreviewController(final Context context) {
        super(500);
        int textSize = (int) context.getResources().getDimension(R.dimen.index_preview_text_size);
        final int secondaryColor = ViewUtils.getSecondaryTextColors(context).getDefaultColor();
        int stroke = (int) context.getResources().getDimension(R.dimen.index_preview_text_stroke);
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);

        // typedValue.data is a colour only when the theme's windowBackground resolves to a colour
        // value rather than a drawable.
        final int primaryColor = typedValue.data;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(stroke);
        strokePaint.setColor(primaryColor);
        strokePaint.setAlpha(currentAlpha());
        strokePaint.setTextSize(textSize);
        strokePaint.setTextAlign(Paint.Align.CENTER);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(secondaryColor);
        fillPaint.setAlpha(currentAlpha());
        fillPaint.setTextSize(textSize);
        fillPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Updates the preview sizes
     *
     * @param textWidth Preview area width
     * @param height    Preview area height
     */
    public final void setPreviewSize(final int textWidth, final int height) {
        // Both stay zero until set, which centres the preview on the view's origin.
        previewWidth = textWidth;
        previewHeight = height;
    }

    /**
     * Draws the index on the preview position
     *
     * @param canvas        Canvas to draw
     * @param indexes       Full index
     * @param sectionIndex  Section index
     */
    public final void drawPreview(final Canvas canvas, final String[] indexes, final int sectionIndex) {
        // A negative index means no section is chosen, so nothing is drawn.
        if (sectionIndex < 0) {
            return;
        }

        if (isHidden()) {
            return;
        }

        strokePaint.setAlpha(currentAlpha());
        fillPaint.setAlpha(currentAlpha());

        // The square's side is one text line's height. For example, ascent -30 and descent 8 give
        // 38, so in a 200 by 100 preview its top-left corner is at (81, 31).
        final float previewSize = (fillPaint.descent() - fillPaint.ascent());
        float left, top;

        left = (previewWidth - previewSize) / 2.0f;
        top = (previewHeight - previewSize) / 2.0f;

        final RectF bounds = new RectF(left, top, left + previewSize, top + previewSize);
        final String text = indexes[sectionIndex];

        Path path = new Path();
        // The baseline is the square's top minus the ascent, so the glyph starts at the top edge;
        // the -1 and +1 move the path one pixel left and one down.
        fillPaint.getTextPath(text, 0, text.length(), bounds.left + previewSize / 2.0f - 1, bounds.top - fillPaint.ascent() + 1, path);
        path.close();

        // Draw stroke
        canvas.drawPath(path, strokePaint);

        // Draw fill
        canvas.drawPath(path, fillPaint);
    }
}
