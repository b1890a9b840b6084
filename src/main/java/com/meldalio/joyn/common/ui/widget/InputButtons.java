/*
 * Lays out up to three dialog buttons in one row and reports clicks as DialogInterface button
 * constants. Each button is created the first time its setter gets non-blank text, and the
 * insertion indices keep the order neutral, negative, positive whatever the call order. This view
 * is the click handler for every button: it maps the clicked view to a constant and forwards it to
 * the listener. setEnabled cascades to every button created so far.
 */
package com.meldalio.joyn.common.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.StringUtils2;

/**
 * Dialog buttons layout view.
 *
 */
public class InputButtons extends LinearLayout implements View.OnClickListener {

    /**
     * Receives BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, or 0 for a view that matches
     * none of them.
     */
    public interface OnButtonClickListener {
        void onButtonClick2(int which);
    }

    private final class DialogButton extends AppCompatButton {
        public DialogButton(Context context, int btnTypeStyle) {
            super(context);
            // Weight 1 on every button splits the row's space evenly among them.
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
            setGravity(Gravity.CENTER);
            setTextAppearance(context, btnTypeStyle);

            TypedValue btnBgValue = new TypedValue();
            // The background comes from a theme attribute; if the theme lacks it, resourceId stays
            // 0 and the button gets no background.
            getContext().getTheme().resolveAttribute(R.attr.customDialogButtonBackgroundColor, btnBgValue, true);
            setBackgroundResource(btnBgValue.resourceId);
        }
    }

    private OnButtonClickListener buttonListener;

    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;

    public InputButtons(Context context) {
        super(context);
    }

    public InputButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InputButtons(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private Button createButton(int btnTypeStyle) {
        Button button = new DialogButton(getContext(), btnTypeStyle);
        button.setOnClickListener(this);
        return button;
    }

    public final void setButtonListener(OnButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Sets text for the positive button, added as the last child.
     *
     * @param positiveText
     *            The button text; blank text is ignored
     */
    public final void setPositiveText(String positiveText) {
        // Blank text neither creates nor clears a button, so this setter cannot remove a button
        // once it exists.
        if (StringUtils2.isBlank(positiveText)) {
            return;
        }

        if (positiveButton == null) {
            positiveButton = createButton(R.style.TextAppearance_CustomTheme_Dialog_Button_Positive);
            // Appending at the current child count keeps positive last, because later neutral and
            // negative buttons are inserted at index 0 or 1.
            addView(positiveButton, getChildCount());
        }
        positiveButton.setText(positiveText);
    }

    /**
     * Sets text for the negative button, added first or after the neutral button.
     *
     * @param negativeText
     *            The button text; blank text is ignored
     */
    public final void setNegativeText(String negativeText) {
        if (StringUtils2.isBlank(negativeText)) {
            return;
        }

        if (negativeButton == null) {
            negativeButton = createButton(R.style.TextAppearance_CustomTheme_Dialog_Button_Negative);
            // Neutral and negative carry a vertical divider at their end; positive, being last,
            // has none.
            negativeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.divider_line_vertical), null);

            int posIndex = 0;
            // Example: if neutral is set first, the children are [neutral], so negative goes to
            // index 1. If negative is set before neutral, it goes to 0, and neutral later pushes
            // it to 1. Only the first child is checked, so this assumes no other children precede
            // the buttons.
            if (getChildCount() > 0 && getChildAt(0).equals(neutralButton)) {
                posIndex = 1;
            }
            addView(negativeButton, posIndex);
        }

        negativeButton.setText(negativeText);
    }

    /**
     * Sets text for the neutral button, added as the first child.
     *
     * @param neutralText
     *            The button text; blank text is ignored
     */
    public final void setNeutralText(String neutralText) {
        if (StringUtils2.isBlank(neutralText)) {
            return;
        }

        if (neutralButton == null) {
            neutralButton = createButton(R.style.TextAppearance_CustomTheme_Dialog_Button_Neutral);
            neutralButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.divider_line_vertical), null);
            // Index 0 puts neutral before any negative or positive button already added.
            addView(neutralButton, 0);
        }

        neutralButton.setText(neutralText);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are dropped.
        if (buttonListener == null) {
            return;
        }

        int buttonId = 0;
        if (v == positiveButton) {
            buttonId = DialogInterface.BUTTON_POSITIVE;
        } else if (v == negativeButton) {
            buttonId = DialogInterface.BUTTON_NEGATIVE;
        } else if (v == neutralButton) {
            buttonId = DialogInterface.BUTTON_NEUTRAL;
        }

        buttonListener.onButtonClick2(buttonId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Buttons created after this call keep their default enabled state.
        super.setEnabled(enabled);
        if (positiveButton != null) {
            positiveButton.setEnabled(enabled);
        }
        if (negativeButton != null) {
            negativeButton.setEnabled(enabled);
        }
        if (neutralButton != null) {
            neutralButton.setEnabled(enabled);
        }
    }
}
