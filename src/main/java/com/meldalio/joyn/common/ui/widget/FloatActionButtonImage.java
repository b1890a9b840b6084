/*
 * Builds a framed overlay of an image with a text label pinned to the bottom of the frame.
 * initContent creates both children and adds the image first and the label second, so the label
 * draws over the image. The label starts hidden, and the image is capped by two dimension
 * resources and center-cropped.
 */
package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.preference.FloatActionContent;
import com.meldalio.rcslib.utils.ViewUtils;

/**
 * Custom view which displays a small image and a text label at the bottom right.
 *
 */
public class FloatActionButtonImage extends FloatActionContent {

    private ImageView imageView;
    private TextView labelView;

    /**
     * Only forwards to the superclass; imageView and labelView are assigned solely inside
     * initContent.
     */
    public FloatActionButtonImage(Context context) {
        super(context);
    }

    @Override
    protected final void initContent(Context context) {
        imageView = new ImageView(context, null, 0);
        imageView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.precall_overlay_image_max_width));
        imageView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.precall_overlay_image_max_height));
        // The max width and height set above only take effect when adjustViewBounds is true.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));

        // init label
        labelView = new TextView(getContext());
        labelView.setTextAppearance(getContext(), R.style.Chat_TextAppearance_MessageInfo_Image);
        // Padding is given in dp and converted to pixels: 10 left, 15 top, 25 right, 15 bottom.
        labelView.setPadding(
                ViewUtils.dpToPx(getContext(), 10f),
                ViewUtils.dpToPx(getContext(), 15f),
                ViewUtils.dpToPx(getContext(), 25f),
                ViewUtils.dpToPx(getContext(), 15f)
        );

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // With MATCH_PARENT width the label spans the frame, and bottom gravity keeps it on the
        // bottom edge.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;

        labelView.setLayoutParams(layoutParams);
        // Starts GONE, so the label takes no space until its visibility changes.
        labelView.setVisibility(View.GONE);
        addView(labelView);
    }
}
