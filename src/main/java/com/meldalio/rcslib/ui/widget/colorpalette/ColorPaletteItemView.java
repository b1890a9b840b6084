package com.meldalio.rcslib.ui.widget.colorpalette;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Item view for colorpallete.
 */
public class ColorPaletteItemView extends RelativeLayout {
    /**
     * Constructor
     *
     * @param context
     */
    public ColorPaletteItemView(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public ColorPaletteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ColorPaletteItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The grid fixes the column width, so passing that spec for both dimensions makes each cell as
     * tall as it is wide; the offered height spec is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // square item: the height follows the width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
