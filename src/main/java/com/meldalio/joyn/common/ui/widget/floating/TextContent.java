/*
 * Builds a menu content view holding a single text of at most two lines, ellipsized at the end.
 * create sets the text after construction, and setText replaces it later.
 */
package com.meldalio.joyn.common.ui.widget.floating;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.meldalio.joyn.R;

public final class TextContent extends Content {

    private TextView textView;

    private TextContent(Context context) {
        super(context);
    }

    public static TextContent create(Context context, String text) {
        TextContent content = new TextContent(context);
        content.textView.setText(text);

        return content;
    }

    @Override
    protected final void initContent(Context context) {
        // Vertical padding uses the top-padding dimen on both top and bottom, and the side dimen
        // on both sides.
        int minHeight = getResources().getDimensionPixelSize(R.dimen.floating_menu_text_min_height);
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.floating_menu_content_text_padding_top);
        int horizontal = getResources().getDimensionPixelSize(R.dimen.floating_menu_content_text_padding_side);

        textView = new TextView(context, null, 0);
        textView.setMinHeight(minHeight);
        textView.setTextColor(getResources().getColor(R.color.fab_label_textColor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.contact_profile_list_item_label_size));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        textView.setIncludeFontPadding(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Longer text is cut after the second line with an ending ellipsis.
        textView.setMaxLines(2);

        textView.setPadding(horizontal, paddingVertical, horizontal, paddingVertical);

        addView(textView);
    }

    public final void setText(String text) {
        textView.setText(text);
    }
}
