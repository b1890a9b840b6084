/*
 * Shows the files picked for an MMS as a grid of thumbnails, with a close button in the top right
 * corner. initView builds the grid and the button in code and attaches the grid to an
 * AttachmentAdapter that holds the attachment URIs. addAttachment appends a file URI and refreshes
 * the grid, and getAttachments and getAttachmentCount read that same list back. Thumbnails load
 * through the Picasso instance from the app component. hide empties the list, and only when the
 * view was visible does it set GONE and call the OnHideListener.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MMS attachments preview, shown as a view with a thumbnail grid and a close button.
 */
public class MmsAttachmentsPreview extends RelativeLayout {

    /**
     * Callback invoked when the preview is hidden.
     */
    public interface OnHideListener {
        /**
         * Gets called on hide.
         */
        void onHidden();
    }

    /**
     * Backs the grid with an in-memory list of attachment URIs in insertion order, keeping
     * duplicates. Each cell is an ImageView sized to the thumbnail dimensions and filled by
     * Picasso.
     */
    final class AttachmentAdapter extends BaseAdapter {

        private Context context;

        private List<Uri> uris;

        private final int thumbnailWidth;

        private final int thumbnailHeight;

        public AttachmentAdapter(Context context) {
            this.context = context;
            uris = new ArrayList<>();
            float thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.mms_attachments_preview_thumbnail_width);
            this.thumbnailWidth = (int)(thumbnailWidth + 0.5f);
            float thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.mms_attachments_preview_thumbnail_height);
            this.thumbnailHeight = (int)(thumbnailHeight + 0.5f);
        }

        /**
         * Returns null for positions outside the list, so getItem and getView tolerate the grid
         * asking for an index the list no longer has, for example after clear.
         */
        private Uri getUri(int position) {
            if (position < 0 || position >= uris.size()) {
                return null;
            }
            return uris.get(position);
        }

        public final void clear() {
            uris.clear();
        }

        public final void add(Uri uri) {
            uris.add(uri);
        }

        public final List<Uri> getUris() {
            return uris;
        }

        @Override
        public final int getCount() {
            return uris.size();
        }

        @Override
        public final Object getItem(int position) {
            return getUri(position);
        }

        /**
         * Every item has id 0.
         */
        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            Uri uri = getUri(position);
            if (uri == null) {
                // view adapter needs non-null view
                return new ImageView(context);
            }
            ImageView imageView;
            // A recycled cell is reused as it is; only a newly created cell gets the
            // thumbnail-sized layout params.
            if (view == null) {
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(thumbnailWidth, thumbnailHeight));
            } else {
                imageView = (ImageView) view;
            }
            // Cancels any load still pending on a recycled cell, so an earlier URI's image can't
            // land in it after the new one.
            picasso.cancelRequest(imageView);
            picasso
                .load(uri)
                .placeholder(R.drawable.pc_thumbnail_placeholder)
                .resizeDimen(R.dimen.mms_attachments_preview_thumbnail_width, R.dimen.mms_attachments_preview_thumbnail_height)
                .centerCrop()
                .into(imageView);
            return imageView;
        }

    }

    /**
     * Taken from the component in initView. It must be set before the grid asks the adapter for
     * views.
     */
    Picasso picasso;

    private OnHideListener listener;

    private AttachmentAdapter adapter;

    public MmsAttachmentsPreview(Context context) {
        super(context);
        initView(context);
    }

    public MmsAttachmentsPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MmsAttachmentsPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from every constructor. The grid is added before the close button, so the button is
     * drawn above the grid where they overlap.
     */
    private void initView(Context context) {
        picasso = RcsApplication.getRcsComponent().getPicasso();
        GridView gridView = new GridView(getContext());
        gridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.mms_attachments_preview_thumbnail_width));
        // With AUTO_FIT and a column width equal to the thumbnail width, the column count follows
        // the available width, and NO_STRETCH keeps every column at that width.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setClipToPadding(true);
        gridView.setFadingEdgeLength(0);
        gridView.setSelector(R.color.transparent);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.mms_attachments_preview_grid_spacing_vertical));
        gridView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.mms_attachments_preview_grid_spacing_horizontal));
        RelativeLayout.LayoutParams gridViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        final int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.mms_attachments_preview_grid_margin_horizontal);
        final int verticalMargin = getResources().getDimensionPixelSize(R.dimen.mms_attachments_preview_grid_margin_vertical);
        gridViewLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        gridView.setLayoutParams(gridViewLayoutParams);
        adapter = new AttachmentAdapter(context);
        gridView.setAdapter(adapter);
        ImageView closeButton = new ImageView(getContext());
        closeButton.setImageResource(R.drawable.btn_close_info);
        int closeButtonPadding = getResources().getDimensionPixelSize(R.dimen.mms_attachments_preview_close_padding);
        closeButton.setPadding(closeButtonPadding, closeButtonPadding, closeButtonPadding, closeButtonPadding);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setOnClickListener(new MmsPreviewClickListener(this));
        addView(gridView);
        addView(closeButton);
    }

    /**
     * Show the preview view.
     */
    public final void show() {
        // Refreshes the grid before making the view visible, so attachments added while it was
        // hidden appear.
        adapter.notifyDataSetChanged();
        setVisibility(View.VISIBLE);
    }

    public final void setListener(OnHideListener listener) {
        this.listener = listener;
    }

    /**
     * The path is turned into a file URI without checking that the file exists.
     */
    public final void addAttachment(String path) {
        adapter.add(Uri.fromFile(new File(path)));
        adapter.notifyDataSetChanged();
    }

    /**
     * Clear the attachments and hide the preview view.
     */
    public final void hide() {
        // The list is cleared whether or not the view is visible. The listener fires only on a
        // change from visible to GONE, so a second hide doesn't call it again.
        adapter.clear();
        adapter.notifyDataSetChanged();
        if (isShown()) {
            setVisibility(View.GONE);
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

    /**
     * Returns the adapter's own list, so a caller that changes it changes what the grid shows
     * after its next refresh.
     */
    public final List<Uri> getAttachments() {
        return adapter.getUris();
    }

    public final int getAttachmentCount() {
        return adapter.getCount();
    }

    /**
     * Checks only this view's own visibility, unlike the framework isShown, which also requires
     * every ancestor to be visible and the view to be attached. hide relies on this narrower
     * meaning.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

}
