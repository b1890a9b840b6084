package com.meldalio.joyn.common.ui.widget.list.indexed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.ViewUtils;

/**
 * Controller to manage the index bar
 */
public class IndexListViewBarController extends FadingController {
    private final float barWidth;
    private final float verticalPadding;
    private final float verticalOutMargin;
    private final int minTextSpace;
    private Paint paint;
    private RectF bounds;

    public IndexListViewBarController(final Context context) {
        super(3000);
        int secondaryColor = ViewUtils.getSecondaryTextColors(context).getDefaultColor();
        barWidth = context.getResources().getDimension(R.dimen.index_bar_width);
        verticalOutMargin = context.getResources().getDimension(R.dimen.index_bar_vertical_out_margin);
        verticalPadding = context.getResources().getDimension(R.dimen.index_bar_vertical_padding);
        int textSize = (int) context.getResources().getDimension(R.dimen.index_bar_text_size);
        minTextSpace = (int) context.getResources().getDimension(R.dimen.index_bar_text_min_vertical_space_size);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(secondaryColor);
        paint.setAlpha(currentAlpha());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawLabels(final Canvas canvas, final String[] labels) {
        if (labels == null || labels.length <= 0) {
            return;
        }

        paint.setAlpha(currentAlpha());

        // Example: height 520, padding 20 and 25 labels give 20 px per label; with a 14 px text
        // height the gap is (20 - 14 + 20) / 2 = 13 px.
        float heightPerLabel = (bounds.height() - verticalPadding) / labels.length;
        float verticalHeight = paint.descent() - paint.ascent();
        float verticalSpace = (heightPerLabel - verticalHeight + verticalPadding) / 2.0f;
        // To center the text row horizontal
        float horizontalCenter = barWidth / 2;

        for (int i = 0; i < labels.length; i++) {
            // Subtracting ascent, which is negative, turns the text's top edge into its baseline.
            canvas.drawText(labels[i], bounds.left + horizontalCenter, bounds.top + i * heightPerLabel + verticalSpace - paint.ascent(), paint);
        }
    }

    /**
     * Gets the section for the specific coordinate by the given section count
     *
     * @param sectionCount Current section count
     * @param y            Y coordinate
     *
     * @return Position associated
     */
    public final int getSectionForY(final int sectionCount, final float y) {
        // Requires updateBounds to have run first; bounds is null until then.
        if (sectionCount <= 0) {
            return 0;
        }

        if (y < bounds.top) {
            return 0;
        }

        // Y at or below the bottom clamps to the last section. Otherwise, with top 0, height 500
        // and 25 sections each gets 20 px, so y 250 gives section 12.
        if (y >= bounds.top + bounds.height()) {
            return sectionCount - 1;
        }

        // Return corresponding section
        return (int) ((y - bounds.top) / (bounds.height() / sectionCount));
    }

    /**
     * Sets the current top location
     *
     * @param top Position to set
     */
    public final void setTop(final int top) {
        if (bounds != null) {
            // Only the top moves; the bottom stays, so the bar's height and every label slot
            // shrink as top grows.
            bounds.top = top;
        }
    }

    /**
     * Updates the bounds of the index bar
     *
     * @param width  Width of the parent
     * @param height Height of the parent
     */
    public final void updateBounds(final int width, final int height) {
        bounds = new RectF(width - barWidth, 0, width, height);
    }

    /**
     * Draws the index bar labels
     *
     * @param canvas  Canvas to draw
     * @param indexes Index labels
     */
    public final void drawIndex(final Canvas canvas, final String[] indexes) {
        boolean drawnIndex = false;
        boolean sizeEnough = false;

        if (indexes != null && indexes.length > 0) {
            // Measure the first label to estimate the height of a row
            String character = indexes[0];
            final Rect rect = new Rect();
            paint.getTextBounds(character, 0, character.length(), rect);

            // Only the first label is measured; all labels are assumed to have its height.
            int textHeight = Math.abs(rect.bottom - rect.top) + minTextSpace;

            // Height available for rendering the text
            float labelAreaHeight = (bounds.height() - verticalPadding);
            // Example: a 480 px label area with 12 px text plus 8 px minimum space gives 20 px
            // rows, so 24 rows fit; 26 labels would not, and the bar is hidden.
            int requiredSpace = (int) (labelAreaHeight / textHeight);
            sizeEnough = requiredSpace >= indexes.length;
        }

        if (sizeEnough) {
            drawLabels(canvas, indexes);
            drawnIndex = true;
        }

        // If the index can not be drawn
        if (!drawnIndex) {
            // Hide the index bar
            hide();
        }
    }

    /**
     * Checks if the coordinate is inside the index bar
     *
     * @param x X coordinate
     * @param y Y coordinate
     *
     * @return <code>true</code> if inside, <code>false</code> otherwise
     */
    public final boolean isTouchInside(final float x, final float y) {
        // The touch area reaches half a bar width left of the bar; the right edge is not checked.
        return x >= bounds.left - (bounds.width() * 0.5) && y >= bounds.top && y <= bounds.top + bounds.height();
    }
}
