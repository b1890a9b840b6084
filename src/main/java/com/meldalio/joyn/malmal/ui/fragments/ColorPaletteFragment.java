/*
 * Fragment that shows a color palette, preselects the settings' current color, and writes each
 * chosen color back through setColor.
 */
package com.meldalio.joyn.malmal.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldalio.joyn.R;
import com.meldalio.joyn.malmal.ui.PaintingSettings;
import com.meldalio.rcslib.ui.widget.colorpalette.ColorPalette;

public final class ColorPaletteFragment extends Fragment implements ColorPalette.OnColorSelectedListener {
    /**
     * Only newInstance sets this, and it is not kept in the fragment arguments. A fragment built
     * any other way has null here, so every use checks for null.
     */
    private PaintingSettings listener;

    public static ColorPaletteFragment newInstance(PaintingSettings listener) {
        ColorPaletteFragment fragment = new ColorPaletteFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public final void onColorSelected(int color) {
        if (listener != null) {
            listener.setColor(color);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast relies on the inflated layout's root being the ColorPalette itself.
        ColorPalette palette = (ColorPalette) inflater.inflate(R.layout.malmal_menu_color, container, false);
        palette.setOnColorSelectedListener(this);
        if (listener != null) {
            palette.setSelectedColor(listener.getColor2());
        }
        return palette;
    }
}
