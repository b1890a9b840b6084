/*
 * Builds a menu content view with one fixed text from a string resource, centered vertically
 * across the full height of its container. It also overrides the default corner radius with a
 * dimen.
 */
package com.meldalio.joyn.common.ui.widget.floating;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldalio.joyn.R;

public final class UrgentLabelContent extends Content {

    private TextView textView;

    private UrgentLabelContent(Context context) {
        super(context);
    }

    public static UrgentLabelContent create(Context context) {
        UrgentLabelContent content = new UrgentLabelContent(context);
        content.textView.setText(R.string.precall_mark_as_urgent_label);

        return content;
    }

    @Override
    protected final float defaultCornerRadius() {
        // Replaces Content's default corner radius with the floating_menu_content_corner dimen.
        return getResources().getDimensionPixelSize(R.dimen.floating_menu_content_corner);
    }

    @Override
    protected final void initContent(Context context) {
        // A minimum height on the container keeps the label tall enough even for short text.
        setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.floating_menu_text_min_height));

        textView = new TextView(context, null, R.style.ContactProfile_ItemTitle);
        textView.setTextColor(getResources().getColor(R.color.fab_label_textColor));
        textView.setIncludeFontPadding(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.contact_profile_list_item_label_size));

        int padding = getResources().getDimensionPixelSize(R.dimen.floating_menu_label_padding);
        textView.setPadding(padding, 0, padding, 0);

        // Wrapped width and full height, with center gravity, center the text in the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -1);
        params.gravity = Gravity.CENTER;

        addView(textView, params);
    }
}
