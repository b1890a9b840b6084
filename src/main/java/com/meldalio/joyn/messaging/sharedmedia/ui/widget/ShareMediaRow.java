package com.meldalio.joyn.messaging.sharedmedia.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The joyn  row of shared media items. */
public class ShareMediaRow extends LinearLayout {
    /**
     * One holder per child cell, in the same order as the views added in createItems, so
     * holders.get(i) always wraps getChildAt(i). It stays null until cells are created, either
     * from the item count attribute or from setItemCount.
     */
    private List<GalleryItemViewHolder> holders;
    /**
     * -1 means no cell has been filled in the current pass. advanceIndex moves it to 0 before the
     * first bind, and hideRemaining puts it back to -1.
     */
    private int nextIndex;
    /**
     * Width and height in pixels of each square cell.
     */
    private int cellSize;

    /**
     * Creates a join row which dynamically adjusts its size to show the specific amount of
     * gallery view items.
     *
     * @param context the context.
     */
    public ShareMediaRow(Context context) {
        super(context);
        // Without attributes no cells are created here, so setItemCount must be called with a
        // positive count before any add or clear call.
        initFromAttributes(null, -1);
    }

    /**
     * Creates a join row which dynamically adjusts its size to show the specific amount of
     * gallery view items.
     *
     * @param context the context.
     * @param attrs the attributes.
     * */
    public ShareMediaRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, -1);
    }

    /**
     * Creates a join row which dynamically adjusts its size to show the specific amount of
     * gallery view items.
     *
     * @param context the context.
     * @param attrs the attributes.
     * @param defStyleAttr the default style attribute.
     */
    public ShareMediaRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs, defStyleAttr);
    }

    private void initFromAttributes(AttributeSet attrs, int defStyle) {
        RcsApplication.getRcsComponent().inject(this);

        TypedArray a = null;
        if (attrs != null) {
            // -1 stands for "no default style given", so the overload without a default style is
            // used.
            if (defStyle != -1) {
                a = getContext().obtainStyledAttributes(attrs, R.styleable.ShareMediaRow, defStyle, 0);
            } else {
                a = getContext().obtainStyledAttributes(attrs, R.styleable.ShareMediaRow);
            }
        }

        if (a != null) {
            // The first attribute of the styleable holds the number of items
            int itemCount = a.getInt(0, 1);
            holders = new ArrayList<>(itemCount);
            createItems(itemCount);

            a.recycle();
        }

        // Start a new fill pass: the next add call binds cell 0.
        nextIndex = -1;
    }

    private void createItems(int itemCount) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Cell margin in pixels, applied on every inner side of each cell.
        int margin = ViewUtils.dpToPx(getContext(), 1.67f);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point itemSize = new Point();
        display.getSize(itemSize);

        // The row spans the full display width, not its parent's width. Example: width 1080 px, 3
        // cells, margin 5 px gives 1080 - 10 = 1070 and a cellSize of 356; integer division drops
        // the remaining 2 px. itemCount must be positive because it is the divisor.
        int availableSize = itemSize.x - (margin * (itemCount - 1));
        cellSize = availableSize / itemCount;

        for (int i = 0; i < itemCount; i++) {
            // Inflated without a parent; the fixed square size comes from the layout params set
            // next.
            View item = inflater.inflate(R.layout.shared_media_gallery_row_item, null);
            LayoutParams lp = new LayoutParams(cellSize, cellSize);

            // The leftmost item has no left margin and the rightmost item has no right margin
            int leftMargin = (i == 0) ? 0 : margin;
            int rightMargin = (i == itemCount - 1) ? 0 : margin;
            lp.setMargins(leftMargin, margin, rightMargin, margin);
            item.setLayoutParams(lp);

            addView(item);
            holders.add(new GalleryItemViewHolder(item));
        }
    }

    /**
     * Advances to the index of the next item to be populated in the row, wrapping around at the end.
     */
    private void advanceIndex() {
        // Wraps to 0 after the last child. With 3 cells, starting from -1 the sequence is 0, 1, 2,
        // 0.
        if (++nextIndex == getChildCount()) {
            nextIndex = 0;
        }
    }

    /**
     * Adds a file type item to the next row.
     *
     * @param displayName the displayed name for the file.
     * @param fileSize    the size of the file as string.
     * @param l           the click listener.
     * @return the created view.
     */
    public final View addFile(String displayName, String fileSize, View.OnClickListener l) {
        // Each add call fills the next cell and returns its background view. More adds than cells
        // in one pass wrap around and overwrite cell 0.
        advanceIndex();
        return holders.get(nextIndex).bindFile(displayName, fileSize, l);
    }

    /**
     * Adds an audio message item to the next row.
     *
     * @param displayName the displayed name for the item.
     * @param time        the duration as string.
     * @param l           the click listener.
     * @return the created view.
     */
    public final View addAudio(String displayName, String time, View.OnClickListener l) {
        advanceIndex();
        return holders.get(nextIndex).bindAudio(displayName, time, l);
    }

    /**
     * Adds a video to the next row.
     *
     * @param path      the path to video.
     * @param title the title of the video.
     * @param bitmap    the bitmap for rendering the item.
     * @param time      the video time length.
     * @param clickListener the click listener.
     * @return the created view.
     */
    public final View addVideo(String path, String title, byte[] bitmap, String time, View.OnClickListener clickListener) {
        advanceIndex();
        return holders.get(nextIndex).bindVideo(path, title, bitmap, time, clickListener);
    }

    /**
     * Adds a image to the next row. Same as {@link #addImageUrl(String, byte[], View.OnClickListener)}
     * but uses a file value + bitmap for rendering preview.
     *
     * @param file  the file.
     * @param bitmap a bitmap for rendering the preview.
     * @param clickListener the click listener.
     * @return a displayable view to be inserted into UI.
     */
    public final View addImageFile(File file, byte[] bitmap, View.OnClickListener clickListener) {
        advanceIndex();
        return holders.get(nextIndex).bindImageFile(file, bitmap, clickListener);
    }

    /**
     * Adds a image to the next row for which a URL has been provided. Same as
     * {@link #addImageFile(File, byte[], View.OnClickListener)} but uses a direct URL for
     * rendering preview.
     *
     * @param imageUrl      the url for the image.
     * @param bitmap        the bitmap for rendering the preview.
     * @param clickListener the click listener.
     * @return a displayable view to be inserted into UI.
     */
    public final View addImageUrl(String imageUrl, byte[] bitmap, View.OnClickListener clickListener) {
        advanceIndex();
        return holders.get(nextIndex).bindImageUrl(imageUrl, bitmap, clickListener);
    }

    /**
     * Adds a location item to the next row.
     *
     * @param displayName the name of the location item to show.
     * @param coords      the coordinates as string for showing in the item.
     * @param clickListener the click listener.
     * @return a displayable view to be inserted into UI.
     */
    public final View addLocation(String displayName, String coords, View.OnClickListener clickListener) {
        advanceIndex();
        return holders.get(nextIndex).bindLocation(displayName, coords, clickListener);
    }

    /**
     * Hides all remaining items that have not yet been filled.
     */
    public final void hideRemaining() {
        // Ends a fill pass. Example: with 4 cells and 2 adds, nextIndex moves from 1 to 2, and
        // cells 2 and 3 become GONE. With no adds, or with every cell filled, the index lands on 0
        // and nothing is hidden. A hidden cell becomes visible again when it is next bound.
        advanceIndex();
        if (nextIndex != 0) {
            int itemCount = getChildCount();
            for (int i = nextIndex; i < itemCount; i++) {
                holders.get(i).itemView.setVisibility(GONE);
            }
        }
        nextIndex = -1;
    }

    /**
     * Sets the number of items.
     *
     * @param itemCount the number of items.
     */
    public final void setItemCount(int itemCount) {
        // Counts of zero or less are ignored and leave the current cells in place. Any other count
        // rebuilds all cells and drops the previous holders, but it does not reset nextIndex.
        if (itemCount > 0) {
            removeAllViews();
            holders = new ArrayList<>(itemCount);
            createItems(itemCount);
        }
    }

    /** Resets the content of all items in the row. */
    public final void clearItems() {
        // Clears only the content; the visibility set by hideRemaining stays until the next bind.
        if (!holders.isEmpty()) {
            for (GalleryItemViewHolder holder : holders) {
                holder.reset();
            }
        }
    }
}
