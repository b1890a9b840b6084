package com.meldalio.joyn.common.ui.widget.floating;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.widget.TintManager;
import com.meldalio.rcslib.utils.ViewIdGenerator;

/**
 * Menu item
 */
public final class FloatingMenuItem extends LinearLayout {
    private FloatingActionButton fab;
    private int gravity;
    private int position;
    private int itemId;
    private Content content;
    private int contentMargin;
    private TintManager tintManager;
    private ColorStateList iconTint;

    /**
     * Creates the menu item
     *
     * @param context Context
     * @param position Position
     * @param gravity Gravity
     */
    FloatingMenuItem(final Context context, final int position, final int gravity) {
        super(context);

        setId(ViewIdGenerator.generateId());

        this.gravity = gravity;
        this.position = position;
        this.contentMargin = getResources().getDimensionPixelSize(R.dimen.floating_menu_content_margin);

        // Inflating with a null parent returns the FAB itself without layout params; the params
        // below are applied by addView.
        ViewGroup parent = null;
        fab = (FloatingActionButton) LayoutInflater.from(this.getContext())
                                                   .inflate(R.layout.mini_floating_action_button, parent);
        // The FAB starts with the item's current visibility.
        fab.setVisibility(getVisibility());
        // The FAB is not clickable, so touches fall through to this item.
        fab.setClickable(false);
        fab.setId(ViewIdGenerator.generateId());

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity 0 pins the FAB to the bottom of the row; any other value pins it to the top.
        params.gravity = this.gravity == 0 ? Gravity.BOTTOM : Gravity.TOP;
        addView(fab, params);
    }

    /**
     * Applies the icon tint manually on devices below Lollipop
     */
    private void applyIconTint() {
        // On Lollipop imageTintList of the FAB is used.
        // On lower devices, manually apply the color filter
        if (iconTint == null) {
            // iconTint is only assigned below Lollipop, so on newer versions this always returns
            // here.
            return;
        }

        if (tintManager == null) {
            // Created only on first need.
            tintManager = new TintManager(getContext());
        }

        // Load the icon resource and apply the color tint
        Drawable drawable = fab.getDrawable();

        if (drawable != null) {
            // The color matches the item's current drawable state, falling back to the default
            // color.
            int state = iconTint.getColorForState(getDrawableState(), iconTint.getDefaultColor());
            TintManager.applyColorFilter(drawable, state);
        }
    }

    /**
     * Gets the content
     *
     * @return Content
     */
    public Content getContent() {
        return content;
    }

    /**
     * Sets the position
     *
     * @param position Position to use
     */
    public void setPosition(final int position) {
        this.position = position;

        // Recreate current content
        if (content != null) {
            // Removing and re-adding moves the content to the index for the new position; the
            // removeView in setContent then has nothing left to remove.
            removeView(content);
            setContent(content);
        }
    }

    /**
     * Sets the item icon tint manually.
     * Below Lollipop a custom color filter is applied instead.
     *
     * @param tintList Icon tint list
     */
    public void setIconTint(ColorStateList tintList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fab.setImageTintList(tintList);
        } else {
            iconTint = tintList;
            // Apply the color filter
            applyIconTint();
        }
    }

    /**
     * Sets the content to this menu item
     *
     * @param content Content to set
     */
    public void setContent(final Content content) {
        if (this.content != null) {
            removeView(this.content);
        }

        this.content = content;

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Center vertically
        params.gravity = Gravity.CENTER_VERTICAL;
        // Weight 1 lets the content take the width the FAB leaves.
        params.weight = 1;

        // Set margins on specific locations (left/right)
        int startMargin;
        int endMargin;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startMargin = contentMargin;
            endMargin = contentMargin;
        } else {
            // Below Lollipop only one side gets a margin: start for position 0, end for position
            // 1, none for any other value.
            startMargin = position == 0 ? contentMargin : 0;
            endMargin = position == 1 ? contentMargin : 0;
        }

        // Position 0 inserts the content before the FAB; any other value puts it at index 1, after
        // the FAB, which relies on the FAB being child 0.
        params.setMargins(startMargin, 0, endMargin, 0);

        // Add the content view
        if (position == 0) {
            // Add it to the first position
            addView(content, 0, params);
        } else {
            // Add it to the second position
            addView(content, 1, params);
        }
    }

    /**
     * Gets the item id
     *
     * @return Item id
     */
    public int getItemId() {
        return itemId;
    }

    /**
     * Sets the item id
     *
     * @param itemId Item id to set
     */
    public void setItemId(final int itemId) {
        this.itemId = itemId;
    }

    /**
     * Sets the background tint
     *
     * @param tint Tint color
     */
    public void setBackgroundTint(ColorStateList tint) {
        fab.setBackgroundTintList(tint);
    }

    /**
     * Gets the FAB width
     *
     * @return FAB width
     */
    public int getFabWidth() {
        // Measured size, so 0 until the first measure pass.
        return fab.getMeasuredWidth();
    }

    /**
     * Sets the icon using the resource id
     *
     * @param res Resource id to set
     */
    public void setIconRes(@DrawableRes int res) {
        fab.setImageResource(res);
        fab.setScaleType(ImageView.ScaleType.CENTER);

        // A new drawable carries no color filter, so the tint is applied again.
        applyIconTint();
    }

    /**
     * Gets the FAB height
     *
     * @return FAB height
     */
    public int getFabHeight() {
        return fab.getMeasuredHeight();
    }

    /**
     * Sets the ripple color
     *
     * @param rippleColor Ripple color
     */
    public void setRippleColor(int rippleColor) {
        fab.setRippleColor(rippleColor);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection updates the item's own state and is forwarded to the FAB.
        // The tint is then reapplied.
        super.setSelected(selected);
        fab.setSelected(selected);

        applyIconTint();
    }
}
