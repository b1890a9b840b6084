/*
 * Shows a grid of color swatches loaded from an integer array resource and keeps one selected
 * color value. init builds a PaletteAdapter over that array and a PaletteItemClickListener bound
 * to this view. Both read the package-private fields colors, selectedColor, adapter and listener
 * directly. A click or a setSelectedColor call stores the new value and asks the adapter to
 * rebind. getView then marks each swatch whose color equals selectedColor as selected.
 */
package com.meldalio.rcslib.ui.widget.colorpalette;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.meldalio.rcslib.R;

/**
 * Color pallet widget.
 */
public class ColorPalette extends GridView {
    /**
     * The same array instance that the adapter and the click listener index by grid position.
     */
    int[] colors;

    /**
     * Matched by value, not by position. With the default 0, no swatch is selected unless the
     * array holds 0, and a color listed twice shows both swatches as selected.
     */
    int selectedColor = 0;
    OnColorSelectedListener listener;
    PaletteAdapter adapter;

    public ColorPalette(final Context context) {
        super(context);
        init(context, 0);
    }

    public ColorPalette(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Read with no default style attribute or resource, so a missing defaultColor attribute
        // yields 0.
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ColorPalette, 0, 0);
        int defaultColor = 0;
        try {
            defaultColor = a.getColor(R.styleable.ColorPalette_defaultColor, 0);
        } finally {
            // Recycled in finally so the TypedArray is returned even if getColor throws.
            a.recycle();
        }
        init(context, defaultColor);
    }

    public ColorPalette(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ColorPalette, 0, 0);
        int defaultColor = 0;
        try {
            defaultColor = a.getColor(R.styleable.ColorPalette_defaultColor, 0);
        } finally {
            a.recycle();
        }
        init(context, defaultColor);
    }

    private void init(final Context context,
                      final int defaultColor) {
        // Set before the adapter exists, so the first bind already reflects it.
        selectedColor = defaultColor;
        colors = context.getResources()
                .getIntArray(R.array.color_pallet);
        // Must exist before any setSelectedColor call or click, since both call
        // notifyDataSetChanged on it.
        adapter = new PaletteAdapter(colors);
        setAdapter(adapter);
        setOnItemClickListener(new PaletteItemClickListener(this));
    }

    /**
     * Sets the selected color.
     *
     * @param selectedColor One of the colors of the array.
     */
    public final void setSelectedColor(final int selectedColor) {
        // Stores the value and rebinds the visible swatches so they show it.
        this.selectedColor = selectedColor;
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the color selected listener.
     */
    public final void setOnColorSelectedListener(final OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Adapter for pallet colors.
     *
     * @see BaseAdapter
     */
    final class PaletteAdapter extends BaseAdapter {

        private int[] colors;

        /**
         * Constructor.
         *
         * @param colors Array of colors to show inside pallet.
         */
        public PaletteAdapter(final int[] colors) {
            this.colors = colors;
        }

        @Override
        public final int getCount() {
            return colors.length;
        }

        @Override
        public final Object getItem(int position) {
            return colors[position];
        }

        @Override
        public final long getItemId(int position) {
            // Positions double as item ids.
            return position;
        }

        @Override
        public final View getView(int position,
                                  View v,
                                  final ViewGroup parent) {
            // Builds a cell only when no recycled view is offered. The inflated root is cast to
            // ColorPaletteItemView, which measures itself square, and it gets a full-size child
            // whose selector background shows the selected state.
            if (v == null) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_color_palette, parent, false);
                final View colorView = new View(parent.getContext());
                final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                colorView.setLayoutParams(params);
                colorView.setId(R.id.color_palette_item_view);
                colorView.setBackgroundResource(R.drawable.color_palette_selector);
                ((ColorPaletteItemView) v).addView(colorView);
            }
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.swatch = v.findViewById(R.id.color_palette_item_view);

            }
            final int color = colors[position];
            // The cell background carries the color, while the child swatch only toggles its
            // selected state; for example, with palette red and blue and selectedColor blue, only
            // position 1 is selected.
            v.setBackgroundColor(color);
            holder.swatch.setSelected(color == selectedColor);
            return v;
        }

        /**
         * Holder of item view.
         */
        private final class ViewHolder {
            protected View swatch;
        }
    }

    /**
     * Listener interface for color selection.
     */
    public interface OnColorSelectedListener {
        /**
         * Method being called when a view has been selected.
         *
         * @param color The color of the selected view.
         */
        void onColorSelected(final int color);
    }
}
