package com.meldalio.joyn.common.ui.widget.list.staggered;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits items of known aspect ratios into rows that fill the content width. Items are added to a
 * row until the row, scaled to the full width, is no taller than the maximum row height; each item
 * then gets the row height and the width its ratio asks for, the last one taking what rounding
 * left over.
 */
public final class StaggeredSizeCalculator {

    /**
     * Gives the aspect ratio (width / height) of the item at a position.
     */
    public interface RatioProvider {
        double getItemRatio(int position);
    }

    /**
     * Smallest ratio counted, so that every row closes after a bounded number of items.
     */
    private static final double MIN_RATIO = 0.05;

    private final RatioProvider ratioProvider;
    private int contentWidth = -1;
    private int maxRowHeight;

    private final List<ItemSize> sizes = new ArrayList<>();
    private final List<Integer> rowOfPosition = new ArrayList<>();
    private final List<Integer> firstPositionOfRow = new ArrayList<>();

    public StaggeredSizeCalculator(RatioProvider ratioProvider) {
        this.ratioProvider = ratioProvider;
    }

    public final void setContentWidth(int contentWidth) {
        if (this.contentWidth != contentWidth) {
            this.contentWidth = contentWidth;
            reset();
        }
    }

    public final int getContentWidth() {
        return contentWidth;
    }

    public final void setMaxRowHeight(int maxRowHeight) {
        if (this.maxRowHeight != maxRowHeight) {
            this.maxRowHeight = maxRowHeight;
            reset();
        }
    }

    public final int getMaxRowHeight() {
        return maxRowHeight;
    }

    /**
     * Forgets all computed sizes, for example after the items changed.
     */
    public final void reset() {
        sizes.clear();
        rowOfPosition.clear();
        firstPositionOfRow.clear();
    }

    public final ItemSize getItemSize(int position) {
        computeUpTo(position);
        return sizes.get(position);
    }

    public final int getRowForPosition(int position) {
        computeUpTo(position);
        return rowOfPosition.get(position);
    }

    public final int getFirstPositionOfRow(int row) {
        return firstPositionOfRow.get(row);
    }

    /**
     * Lays out whole rows until the given position has a size.
     */
    private void computeUpTo(int position) {
        if (contentWidth <= 0 || maxRowHeight <= 0) {
            throw new IllegalStateException("Content width and maximum row height must be set first");
        }
        while (sizes.size() <= position) {
            final int first = sizes.size();
            final List<Double> ratios = new ArrayList<>();
            double ratioSum = 0;
            int rowHeight;
            // The row closes as soon as it is wide enough for the maximum height. Positions past
            // the last item get the provider's default ratio, so the last row closes as well.
            for (int i = first; ; i++) {
                final double ratio = Math.max(ratioProvider.getItemRatio(i), MIN_RATIO);
                ratios.add(ratio);
                ratioSum += ratio;
                final double height = contentWidth / ratioSum;
                if (height <= maxRowHeight) {
                    rowHeight = (int) Math.round(height);
                    break;
                }
            }
            final int row = firstPositionOfRow.size();
            firstPositionOfRow.add(first);
            int usedWidth = 0;
            for (int j = 0; j < ratios.size(); j++) {
                int width = (int) Math.round(ratios.get(j) * rowHeight);
                if (j == ratios.size() - 1) {
                    width = contentWidth - usedWidth;
                }
                usedWidth += width;
                sizes.add(new ItemSize(width, rowHeight));
                rowOfPosition.add(row);
            }
        }
    }
}
