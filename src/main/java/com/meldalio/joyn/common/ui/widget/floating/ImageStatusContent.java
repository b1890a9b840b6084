/*
 * Builds a menu content view with a rounded image and, over its bottom end, a status text chosen
 * from a status string. create constructs the view and then fills in the image and status. It
 * relies on the Content constructor having run initContent, since imageView and statusView are
 * used right after construction.
 */
package com.meldalio.joyn.common.ui.widget.floating;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

public final class ImageStatusContent extends Content {

    private ImageView imageView;

    private TextView statusView;

    private ImageStatusContent(Context context) {
        super(context);
    }

    public static ImageStatusContent create(Context context, Bitmap icon, String status) {

        ImageStatusContent content = new ImageStatusContent(context);

        // With a null bitmap the image view is left empty. The rounding uses the radius from
        // Content.getCornerRadius.
        if (icon != null) {
            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(content.getResources(), icon);
            rounded.setCornerRadius(content.getCornerRadius());

            content.imageView.setImageDrawable(rounded);
        }

        // "displayed" shows the displayed text, and "delivered" or "legacy-sms" shows the
        // delivered text. A null or blank status hides the view. Any other value, for example
        // "sending", shows the failed text.
        if ("displayed".equals(status)) {
            content.statusView.setText(R.string.chat_item_state_displayed);
            content.statusView.setVisibility(VISIBLE);
        } else if ("delivered".equals(status) || "legacy-sms".equals(status)) {
            content.statusView.setText(R.string.chat_item_state_delivered);
            content.statusView.setVisibility(VISIBLE);
        } else if (StringUtils2.isBlank((CharSequence) status)) {
            content.statusView.setText(null);
            content.statusView.setVisibility(GONE);
        } else {
            content.statusView.setText(R.string.chat_item_state_failed);
            content.statusView.setVisibility(VISIBLE);
        }

        return content;
    }

    @Override
    protected final void initContent(Context context) {

        imageView = new ImageView(context, null, 0);
        imageView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.precall_overlay_image_max_width));
        imageView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.precall_overlay_image_max_height));
        // The image keeps its aspect ratio within the max width and height dimens.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(imageView, new FrameLayout.LayoutParams(-2, -2));

        statusView = new TextView(getContext());
        statusView.setTextAppearance(getContext(), R.style.Chat_TextAppearance_MessageInfo_Image);
        statusView.setPadding(
                ViewUtils.dpToPx(getContext(), 10F),
                ViewUtils.dpToPx(getContext(), 15F),
                ViewUtils.dpToPx(getContext(), 25F),
                ViewUtils.dpToPx(getContext(), 15F));

        // Full width and wrapped height with bottom-end gravity lay the status over the bottom of
        // the image.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        statusView.setLayoutParams(params);

        statusView.setVisibility(GONE);
        addView(statusView);
    }
}
