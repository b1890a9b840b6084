/*
 * A FloatingActionButton that tints its icon from a customFabTint color state list, clears its
 * pressed state when a touch ends unhandled, and ties its elevation to the selected and enabled
 * states. On Lollipop and later the list goes once to setImageTintList. On earlier versions
 * applyTint recolors the drawable on every drawable-state change, using the color for the current
 * state. Selecting raises the button, while deselecting or disabling drops its elevation to 0.
 */
package com.meldalio.rcslib.ui.widget;

import com.meldalio.rcslib.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import com.meldalio.rcslib.utils.ViewUtils;

@SuppressWarnings("unused")
public class PressedStatefulFab extends FloatingActionButton {

    /**
     * Stays null unless customFabTint is set, and applyTint does nothing while it is null.
     */
    private ColorStateList tintList;
    /**
     * Created on the first applyTint call that has a tint list.
     */
    private TintManager tintManager;

    public PressedStatefulFab(Context context) {
        super(context);
    }

    public PressedStatefulFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public PressedStatefulFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void applyTint(){
        if ((tintList != null)) {
            if (tintManager == null) {
                tintManager = new TintManager(getContext());
            }
            Drawable drawable = getDrawable();
            if(drawable != null){
                // The list's default color is used when it has no entry for the current state;
                // TintManager applies it with SRC_IN.
                TintManager.applyColorFilter(drawable, tintList.getColorForState(getDrawableState(), tintList.getDefaultColor()));
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PressedStatefulFab, defStyleAttr, 0);
        if(typedArray.hasValue(R.styleable.PressedStatefulFab_customFabTint)){
            tintList = typedArray.getColorStateList(R.styleable.PressedStatefulFab_customFabTint);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                setImageTintList(tintList);
            }else{
                applyTint();
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            applyTint();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // When the superclass does not consume an up or cancel, the pending long press and the
        // pressed state are cleared here, so the button does not stay drawn as pressed.
        if (!result && (event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_UP)) {
            cancelLongPress();
            setPressed(false);
        }
        return result;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Disabling sets elevation to 0; enabling again does not restore it, only setSelected
        // changes it back.
        if (!enabled) {
            //Reset shadow
            ViewCompat.setElevation(this, 0.0f);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selected gives the elevation ViewUtils.dpToPx returns for 4.0f; unselected gives 0.
        ViewCompat.setElevation(this, selected ? ViewUtils.dpToPx(getContext(), 4.0f) : 0.0f);
    }
}
