/*
 * Builds a label chip for a floating action button: a RelativeLayout holding one TextView whose
 * text is read and written through setLabel, getLabel and resetLabel. Every constructor runs init,
 * which picks the background, shadow and padding by platform level. Before Lollipop a shadow
 * drawable is layered under the background; otherwise view elevation provides the shadow.
 */
package com.meldalio.joyn.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;

/**
 * Custom view that supposed to display text {@link FloatActionButtonLabel#setLabel(CharSequence)},
 * which is visually appropriate as a fab label.
 *
 */
public class FloatActionButtonLabel extends RelativeLayout {

    private TextView labelText;

    private int sidePadding;

    public FloatActionButtonLabel(Context context) {
        super(context);
        init(context);
    }

    public FloatActionButtonLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatActionButtonLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Side padding for the text, read only in the pre-Lollipop branch below.
        sidePadding = getResources().getDimensionPixelSize(R.dimen.contact_profile_speed_dial_fab_label_side_padding);

        Drawable bg = getResources().getDrawable(R.drawable.bg_fab_label);
        if (IntentLauncher.isBeforeLollipop()) {
            Drawable shadow = getResources().getDrawable(R.drawable.bg_fab_label_shadow);
            // LayerDrawable draws its layers in array order, so the shadow sits beneath the label
            // background.
            bg = new LayerDrawable(new Drawable[]{shadow, bg});
        }

        if (!IntentLauncher.isBeforeLollipop()) {
            setElevation(getResources().getDimensionPixelSize(R.dimen.fab_elevation_lollipop));
        }

        setBackground(bg);
        setGravity(14);

        labelText = new TextView(context, null, R.style.ContactProfile_ItemTitle);
        labelText.setTextColor(getResources().getColor(R.color.fab_label_textColor));
        labelText.setIncludeFontPadding(false);
        // getDimension already returns pixels, so PX units avoid scaling the value a second time.
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.contact_profile_list_item_label_size));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // Before Lollipop the container gets only top padding and the text carries the side
        // padding; from Lollipop on, all padding sits on the container and uses the separate text
        // side and top dimensions.
        if (IntentLauncher.isBeforeLollipop()) {
            setPadding(0, getResources().getDimensionPixelSize(R.dimen.contact_profile_speed_dial_fab_label_top_padding), 0, 0);
            labelText.setPadding(sidePadding, 0, sidePadding, 0);
        } else {
            int topPadding = getResources().getDimensionPixelSize(R.dimen.contact_profile_speed_dial_fab_label_text_top_padding);
            // This local hides the sidePadding field, so the field is not read in this branch.
            int sidePadding = getResources().getDimensionPixelSize(R.dimen.contact_profile_speed_dial_fab_label_text_side_padding);
            setPadding(sidePadding, topPadding, sidePadding, topPadding);
        }

        addView(labelText, layoutParams);
    }

    /**
     * Resets {@link FloatActionButtonLabel} label to the resource default.
     */
    public final void resetLabel() {
        // Overwrites whatever setLabel stored with the fixed string resource.
        labelText.setText(R.string.incall_callplus_label);
    }

    /**
     * Sets {@link FloatActionButtonLabel} label to the passed text.
     * @param text The label to set on the item.
     */
    public final void setLabel(CharSequence text) {
        labelText.setText(text);
    }

    /**
     *
     * @return Returns the item label.
     */
    public final CharSequence getLabel() {
        return labelText.getText();
    }
}
