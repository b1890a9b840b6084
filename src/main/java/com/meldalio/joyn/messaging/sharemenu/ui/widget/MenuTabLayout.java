package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.sharemenu.ui.adapters.ShareMenuPagerAdapter;
import com.meldalio.rcslib.utils.ColorValue;

public class MenuTabLayout extends TabLayout {
    //region --Members...
    //========================================================================================
    ColorValue iconColors = new ColorValue();

    private ShareMenuPagerAdapter adapter;
    /** Handle reset of tab icon colors for selected/ unselected state. */
    private final OnTabSelectedListener tabSelectedListener = new MenuTabLayoutTabListener(this);
    //endregion

    //region --Constructors...
    //========================================================================================
    public MenuTabLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public MenuTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MenuTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }
    //endregion

    //region --Logic...
    //========================================================================================
    /**
     * Read the styles for tab icons from the layout xml.
     *
     * @param context the ui context
     * @param attrs the style attributes
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Index 0 is the icon color attribute. Without it, iconColors keeps its default instance.
        // The TypedArray must be recycled after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuTabLayout, 0, 0);
        if (a != null) {
            if (a.hasValue(0)) {
                iconColors = new ColorValue(a, 0);
            }
            a.recycle();
        }
    }

    /**
     * Tints the icon of the given tab with the selected or the default icon color.
     *
     * @param tab the tab, may be null
     * @param selected whether the tab is selected
     */
    void updateTabIcon(TabLayout.Tab tab, boolean selected) {
        if (tab != null) {
            // Tabs without an icon are left as they are.
            if (tab.getIcon() == null) {
                return;
            }
            // Selected tabs take the color for SELECTED_STATE_SET, others the default color.
            // SRC_IN repaints the icon's pixels in that color and keeps its alpha.
            int color = selected ? iconColors.getColorForState(SELECTED_STATE_SET) : iconColors.getColor();
            tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public final void bindPager(@Nullable ViewPager pager, ShareMenuPagerAdapter adapter) {
        // The adapter must be stored before setupWithViewPager, because the override reads the
        // icon resources from it.
        this.adapter = adapter;
        setupWithViewPager(pager);
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        super.setupWithViewPager(viewPager);

        // Removing the listener first stops repeated setup calls from registering it twice. It is
        // added back only when tabs exist.
        removeOnTabSelectedListener(tabSelectedListener);

        if (getTabCount() > 0) {
            for (int i = 0; i < getTabCount(); i++) {
                TabLayout.Tab tab = getTabAt(i);
                if (tab != null) {
                    int iconRes = adapter.getIconRes(i);
                    // The drawable is mutated so that tinting this tab does not change other
                    // drawables loaded from the same resource.
                    tab.setIcon(ContextCompat.getDrawable(getContext(), iconRes).mutate());
                    updateTabIcon(tab, tab.isSelected());
                    tab.setContentDescription(null);
                }
            }

            addOnTabSelectedListener(tabSelectedListener);

            // Tab 0 is selected after the listener is registered, so the listener receives this
            // selection too.
            TabLayout.Tab tab = getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        }
    }
    //endregion
}
