/*
 * Shows a color palette in a full-width popup at the bottom of the anchor's window. The
 * constructor inflates the palette layout and sends color picks through PalettePopupListener to
 * the listener it was given. It also attaches PopupKeyListener so the menu key closes the popup.
 * setColor marks a color as selected in the palette.
 */
package com.meldalio.joyn.malmal.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.widget.colorpalette.ColorPalette;

/**
 * Color palette popup.
 */
public final class PalettePopup extends PopupWindow {
    private ColorPalette palette;
    /** Listener for color changes */
    ColorPalette.OnColorSelectedListener colorListener;

    private LinearLayout contentLayout;
    private View anchor;

    public PalettePopup(Context context, View anchor, @NonNull ColorPalette.OnColorSelectedListener listener) {
        super(context);
        this.anchor = anchor;
        colorListener = listener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // content layout
        contentLayout = (LinearLayout) inflater.inflate(R.layout.color_palette_menu, null);
        // Lets the layout take focus in touch mode, so it can receive the key events that the key
        // listener handles.
        contentLayout.setFocusableInTouchMode(true);

        setContentView(contentLayout);

        // set width and height
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.malmal_background_popup_style);

        // getting widgets
        palette = (ColorPalette) contentLayout.findViewById(R.id.color_palette);
        palette.setOnColorSelectedListener(new PalettePopupListener(this));

        // Focusable so the popup content gets key input; outside touches are reported to the popup
        // window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());

        // handle popup
        contentLayout.setOnKeyListener(new PopupKeyListener(this));
    }

    public final void show() {
        // The anchor only supplies the window; BOTTOM with zero offsets places the popup at that
        // window's bottom edge.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public final void setColor(int color) {
        // The palette comes from findViewById, so this guards against a layout that lacks the
        // palette view.
        if (palette != null) {
            palette.setSelectedColor(color);
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }
}
