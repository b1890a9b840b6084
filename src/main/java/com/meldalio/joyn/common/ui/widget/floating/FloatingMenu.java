/*
 * Builds a corner-anchored floating action menu: one main button, an optional label beside it, and
 * a stack of item views that expand out from the button. Clicking the main button calls toggle.
 * Expand reveals the items first-to-last with staggered delays and rotates the button. Collapse
 * hides the items last-to-first and rotates the button back, with `busy` blocking further toggles
 * until the hide animations end. The `items` list and the child views hold the same items, and
 * `expanded` decides what attachItem, show and hide do. The menu starts GONE with the button
 * INVISIBLE, so show() must run before anything appears.
 */
package com.meldalio.joyn.common.ui.widget.floating;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.FloatActionButtonLabel;
import com.meldalio.rcslib.ui.widget.TintManager;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class FloatingMenu extends ViewGroup implements View.OnClickListener {

    /**
     * Filled once in init from the default display. onMeasure uses it to cap item sizes, so later
     * display changes are not picked up.
     */
    private final Point screenSize = new Point();

    /**
     * Only consulted by onTouchEvent, and only while gestureEnabled is true.
     */
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new MenuGestureListener(this));

    /*
     * Interfaces
     */

    public interface SelectionListener {
        /**
         * Receives the id passed to notifySelected.
         */
        void onSelected(int itemId);
    }

    public interface ToggleListener {
        /**
         * Called after `expanded` has been updated: true at the end of expand, false at the end of
         * collapse.
         */
        void onToggle(boolean expanded);
    }

    public interface OpenListener {
        void onOpen();
    }

    /*
     * Fields
     */

    // Main button
    FloatingActionButton mainButton;

    private FloatActionButtonLabel label;

    /**
     * Passed to FloatingMenuBuilder.create for every added item. setLeftAligned updates its
     * alignment, so items added later use the new side.
     */
    private FloatingMenuBuilder.Config itemBuilder;

    private ToggleListener toggleListener;

    OpenListener openListener;

    private SelectionListener selectionListener;

    // Animation
    private AnimatorSet expandAnimator = new AnimatorSet();

    private AnimatorSet collapseAnimator = new AnimatorSet();

    private AnimatorSet runningAnimator;

    // True if the FAM is expanded
    boolean expanded = false;

    // Set while an animated collapse is running
    boolean busy;

    /**
     * Zero anchors the main button at the bottom, with items stacking upward. Any other value
     * anchors it at the top, with items stacking downward.
     */
    private int vertical;

    /**
     * Nonzero places the main button at the left padding edge. Zero places it at the right.
     */
    private int horizontal;

    /**
     * showLabel shows the label only when this is true and the label text is non-empty.
     */
    private boolean labelEnabled;

    /**
     * Only stored on versions below Lollipop, where applyIconTint applies it as a color filter.
     */
    private ColorStateList iconTint;

    /**
     * Default animate flag for show, toggle, dismiss and collapseDefault.
     */
    private boolean animated = true;

    /**
     * Gates only the main button's rotation sets. disableAnimation clears it.
     */
    private boolean animationEnabled = true;

    boolean gestureEnabled;

    // The delay between animations on child views show/ hide animations
    private int itemDelay;

    /**
     * Gap added between stacked items in both onMeasure and onLayout.
     */
    private int itemMargin;

    /**
     * Added to half the main button width to find the label's near edge in onLayout.
     */
    private int labelMargin;

    private TintManager tintManager;

    /**
     * Kept in insertion order, which sets both the stacking order in onLayout and the order of the
     * staggered show and hide delays.
     */
    private List<FloatingMenuItem> items = new ArrayList<>();

    boolean clickLocked = false;

    /**
     * Each constructor ends in init.
     */
    public FloatingMenu(Context context) {
        this(context, null);
    }

    public FloatingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingMenu(Context context, AttributeSet attrs, int theme) {
        super(context, attrs, theme);
        init(context, attrs);
    }

    /**
     * Reads the styled attributes, creates the main button and label as the first two children,
     * and prepares the rotation animators. The menu is left GONE.
     */
    private void init(Context context, AttributeSet attrs) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(screenSize);
        this.itemMargin = getResources().getDimensionPixelSize(R.dimen.floating_menu_item_bottom_margin);

        // Pre-Lollipop the item margin is negated and the left and top padding are dropped
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // With a negative margin, each item in onLayout steps by its height minus the margin,
            // and onMeasure shrinks the total height by the same amount per item.
            itemMargin *= -1;
            setPadding(0, 0, getPaddingRight(), getPaddingBottom());
        }

        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.FloatingMenu, 0, 0);
        // itemDelay defaults to 35 ms. Each item's show or hide animation starts this much later
        // than the previous one.
        this.vertical = attr.getInt(9, 0);
        this.horizontal = attr.getInt(8, 0);
        this.itemDelay = attr.getInt(4, 35);
        TypedValue customColor = resolveCustomColor();

        // Fallback used when the theme attribute does not resolve. As an ARGB int, -1 is opaque
        // white.
        int defaultMenuColor = -1;
        if (customColor != null) {
            // The resolved theme color replaces the white default and becomes the fallback item
            // color passed to the item config.
            defaultMenuColor = customColor.data;
        }

        int defaultPressedColor = ContextCompat.getColor(getContext(), R.color.btn_pressed_color);

        ColorStateList bgTint = attr.getColorStateList(0);
        int pressColor = attr.getColor(1, defaultPressedColor);

        ColorStateList iconTint = attr.getColorStateList(2);
        int iconRes = attr.getResourceId(3, R.drawable.ic_btn_plus);

        // Inflate the main button

        mainButton = new FloatingActionButton(getContext());
        mainButton.setId(R.id.fam_button);
        // Kept INVISIBLE so isHidden reports true and the first show() call proceeds.
        mainButton.setVisibility(View.INVISIBLE);
        mainButton.setScaleType(ImageView.ScaleType.CENTER);
        mainButton.setBackgroundTintList(bgTint);
        mainButton.setRippleColor(pressColor);

        mainButton.setOnClickListener(this);
        mainButton.setImageResource(iconRes);

        // Lollipop and later tint natively. Older versions go through setIconTint, which stores
        // the tint and applies a color filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mainButton.setImageTintList(iconTint);
        else
            setIconTint(iconTint);

        // Labeling

        this.label = new FloatActionButtonLabel(getContext());
        label.setVisibility(View.INVISIBLE);
        label.setLabel("");

        // The main button becomes child 0 and the label child 1.
        addView(mainButton, super.generateDefaultLayoutParams());
        addView(label);

        setVisibility(GONE);

        // Rotation of the main button on collapse and expand
        float startDegree = 0;
        float rotateFrom = 0;

        // Picks a mirrored angle per corner. For example, with vertical 0 and horizontal 0 (bottom
        // right), expand turns the button from 0 to -135 degrees and collapse turns it from -135
        // back to 0. The other mirrored corners use +135.
        if (vertical == 0) {
            if (horizontal == 0) {
                rotateFrom = -135f;
                startDegree = -135f;
            } else {
                startDegree = 135f;
                rotateFrom = 135f;
            }
        } else {
            if (horizontal == 0) {
                startDegree = 135f;
                rotateFrom = 135f;
            } else {
                rotateFrom = -135f;
                startDegree = -135f;
            }
        }

        ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(mainButton, ROTATION, rotateFrom, 0f);
        ObjectAnimator rotation2Animation = ObjectAnimator.ofFloat(mainButton, ROTATION, 0f, startDegree);
        // rotateFrom always equals startDegree, so collapse starts exactly where expand leaves the
        // button.
        expandAnimator.play(rotation2Animation);
        collapseAnimator.play(rotationAnimation);
        expandAnimator.setInterpolator(new OvershootInterpolator());
        collapseAnimator.setInterpolator(new AnticipateInterpolator());
        expandAnimator.setDuration(300);
        collapseAnimator.setDuration(300);

        // Item colors come from attributes 6, 5 and 7. The color at 5 falls back to
        // defaultMenuColor.
        itemBuilder = new FloatingMenuBuilder.Config(
                getContext(), horizontal, vertical,
                attr.getColorStateList(6),
                attr.getColor(5, defaultMenuColor),
                attr.getColorStateList(7)
        );

        attr.recycle();

        // Let animated items and text draw outside of the menu's bounds
        setClipChildren(false);
        setClipToPadding(false);
    }

    /*
     * Public methods
     */

    /**
     * Shows the floating action menu on screen
     */
    @SuppressWarnings("unused")
    public final void show() {
        // Does nothing unless isHidden is true. When animating, the button scales from 0 to full
        // size.
        boolean animate = animated;

        if (!isHidden())
            return;

        setVisibility(VISIBLE);
        if (animate) {
            mainButton.setScaleX(0f);
            mainButton.setScaleY(0f);

            mainButton.setVisibility(VISIBLE);
            mainButton.animate().scaleX(1f).scaleY(1f).setListener(null);
        } else {
            mainButton.setScaleX(1f);
            mainButton.setScaleY(1f);
            mainButton.setVisibility(VISIBLE);
        }

        showLabel(animate);
    }

    /**
     * Hides the menu, collapsing it first if it is expanded
     */
    @SuppressWarnings("unused")
    public final void hideMenu(boolean animate) {
        if (isHidden()) {
            return;
        }

        // Collapse hides items last-to-first, and the last hide starts itemDelay times the item
        // count later. For example, with 3 items and 35 ms that is 105 ms, so the button's
        // scale-out waits the same 105 ms.
        if (expanded) {
            collapse(null, animate);
            hideWithDelay(animate, itemDelay * items.size());
        } else {
            hideWithDelay(animate, 0);
        }
    }

    /**
     * Expands menu view to show buttons
     */
    @SuppressWarnings("unused")
    public final void expandMenu(boolean animate) {
        expand(animate);
    }

    /**
     * Collapses the menu to hide sub-buttons
     */
    @SuppressWarnings("unused")
    public final void collapseMenu(boolean animate) {
        collapse(null, animate);
    }

    /**
     * Adds a new image item to the menu.
     */
    @SuppressWarnings("unused")
    public final void addImageItem(int menuId, Bitmap image, String label) {
        // attachItem ignores the item if its id is already in the menu.
        FloatingMenuItem item = FloatingMenuBuilder.create(itemBuilder)
                .setId(menuId)
                .setIconRes(R.drawable.ic_precall_picture)
                .buildWithIcon(image, label);

        attachItem(item);
    }

    /**
     * Adds a new text item to the menu
     *
     * @param menuId  The menuId to set
     * @param iconRes The icon of the item
     * @param text    The text to display
     */
    @SuppressWarnings("unused")
    public final void addTextItem(int menuId, int iconRes, String text) {

        FloatingMenuItem item = FloatingMenuBuilder.create(itemBuilder)
                .setId(menuId)
                .setIconRes(iconRes)
                .buildWithText(text);

        attachItem(item);
    }

    public final void addUrgentItem(int menuId) {
        FloatingMenuItem item = FloatingMenuBuilder.create(itemBuilder)
                .setId(menuId)
                .setIconRes(R.drawable.ic_precall_urgent)
                .build();

        attachItem(item);

        // Marks unselected the first item whose getId equals menuId. If attachItem skipped a
        // duplicate id, this acts on the item that was already present.
        for (FloatingMenuItem menuItem : items) {
            if (menuItem.getId() != menuId) {
                continue;
            }

            if (menuItem != null) {
                menuItem.setSelected(false);
            }
            break;
        }
    }

    @SuppressWarnings("unused")
    public final void removeItem(int menuId) {
        // Removes the first match from both the view tree and the list. The break is required,
        // because continuing the for-each after items.remove would throw
        // ConcurrentModificationException.
        for (FloatingMenuItem item : items) {
            if (item.getItemId() == menuId) {
                removeView(item);
                items.remove(item);
                break;
            }
        }
    }

    /**
     * Changes text on the menu item
     *
     * @param menuId The ID of the menu item to change
     * @param text   New text to display
     */
    @SuppressWarnings("unused")
    public final void setItemText(int menuId, String text) {
        // Only items whose content is a TextContent change. Other content types are left as they
        // are.
        for (FloatingMenuItem item : items) {
            if (item.getItemId() != menuId) {
                continue;
            }

            Content content = item.getContent();

            if (content != null && content instanceof TextContent) {
                ((TextContent) content).setText(text);
            }
        }
    }

    /**
     * Sets an icon for the main menu button.
     *
     * @param iconRes the resource of new icon
     */
    public final void setIcon(@DrawableRes int iconRes) {
        // A new drawable carries no color filter, so on older versions the stored tint is
        // reapplied. applyIconTint does nothing while iconTint is null.
        mainButton.setImageResource(iconRes);
        applyIconTint();
    }

    @SuppressWarnings("unused")
    public final void setPressedRed() {
        for (FloatingMenuItem item : items) {
            item.setRippleColor(R.color.fab_red_pressed);
        }
    }

    /**
     * Only affects items already attached. Items added later take their colors from itemBuilder.
     */
    public final void setItemTint(ColorStateList color) {
        for (FloatingMenuItem item : items) {
            item.setBackgroundTint(color);
        }
    }

    @SuppressWarnings("unused")
    public final void setItemIconTint(ColorStateList color) {
        for (FloatingMenuItem item : items) {
            item.setIconTint(color);
        }
    }

    /**
     * Sets the color of the icon.
     *
     * @param iconTint the new color
     */
    public final void setIconTint(ColorStateList iconTint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mainButton.setImageTintList(iconTint);
        else {
            this.iconTint = iconTint;
            applyIconTint();
        }
    }

    /**
     * Sets the background color of the menu button
     *
     * @param bgTint ColorStateList
     */
    public final void setBackgroundTint(ColorStateList bgTint) {
        mainButton.setBackgroundTintList(bgTint);
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final void setToggleListener(ToggleListener listener) {
        this.toggleListener = listener;
    }

    /**
     * Setting the listener also hides the menu, animated.
     */
    public final void setOpenListener(OpenListener listener) {
        openListener = listener;
        hideMenu(true);
    }

    @SuppressWarnings("unused")
    public final void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public final void dismiss() {
        hideMenu(animated);
    }

    public final void toggle() {
        boolean animate = animated;

        // busy is set only for an animated collapse. It is cleared by resetAnimation when the hide
        // animations end, or in collapse at once when there are no animators.
        if (busy) {
            return;
        }

        if (expanded) {
            busy = animate;
            collapse(null, animate);
        } else {
            expand(animate);
        }
    }

    public final void collapseDefault() {
        collapse(null, animated);
    }

    public final void setLabelEnabled(boolean enabled) {
        this.labelEnabled = enabled;
    }

    /**
     * Takes effect once. If the menu is expanded, `expanded` is cleared so that expand(false) gets
     * past its guard and snaps every item back to fully visible without the rotation.
     */
    public final void disableAnimation() {

        if (!animationEnabled) return;

        this.animationEnabled = false;

        if (expanded) {
            expanded = false;
            expand(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Items are wired to MenuItemClickListener in attachItem, so only the main button is
        // handled here.
        if (view == mainButton) {
            toggle();
        }
    }

    public final View getMainButton() {
        return mainButton;
    }

    public final void setRippleColor(int color) {
        mainButton.setRippleColor(color);
    }

    /**
     * Children are kept with MarginLayoutParams, and the three generate methods below always
     * produce them.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Places the main button in its corner, centers the label beside it, then stacks items from
     * the button. For example, with width 400, a 56 px button, zero padding and right alignment:
     * width becomes 372, centerH is 372, and the button spans 344 to 400. With height 300 and
     * bottom anchoring, centerV is 300 - 56 = 244.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final boolean leftHorizontal = horizontal != 0;
        final boolean bottomVertical = vertical == 0;

        // Width less half of the main button
        int width = r - l - mainButton.getMeasuredWidth() / 2;

        // Calculate the center position of the main button
        int centerH = leftHorizontal ? mainButton.getMeasuredWidth() / 2 + getPaddingLeft() : width - getPaddingRight();
        int centerV = bottomVertical ? b - t - mainButton.getMeasuredHeight() - getPaddingBottom() : getPaddingTop();

        // Move and draw main layout
        int menuPosX = centerH - mainButton.getMeasuredWidth() / 2;
        int menuPosY = centerV;

        mainButton.layout(menuPosX, menuPosY, menuPosX + mainButton.getMeasuredWidth(), menuPosY + mainButton.getMeasuredHeight());

        if (label != null) {

            // Right-aligned, the label grows leftward from centerH minus this anchor, so x1 and x2
            // are swapped to keep left below right.
            int anchor = mainButton.getMeasuredWidth() / 2 + labelMargin;

            // Position of labelHolder horizontally
            int labelX = leftHorizontal ? centerH + anchor : centerH - anchor;

            // Far edge of the label
            int x2 = leftHorizontal ? labelX + label.getMeasuredWidth() : labelX - label.getMeasuredWidth();

            // If rightAlign, we swap the sides
            int x1 = leftHorizontal ? labelX : x2;
            x2 = leftHorizontal ? x2 : labelX;

            // Center text content
            int buttonHeight = mainButton.getMeasuredHeight();
            int labelHeight = label.getMeasuredHeight();

            // Centers the label on the button. For example, a 56 px button and a 24 px label give
            // a 16 px top offset.
            int startAtTop = (buttonHeight - labelHeight) / 2;
            int labelY = menuPosY + startAtTop;

            label.layout(x1, labelY, x2, labelY + label.getMeasuredHeight());
        }

        // Bottom-anchored stacks start at the button's top edge, top-anchored ones at its bottom
        // edge.
        int itemPosY = menuPosY;

        if (!bottomVertical) {
            itemPosY += mainButton.getMeasuredHeight();
        }

        // Draw child menu items
        for (int i = 0; i < items.size(); i++) {
            FloatingMenuItem child = items.get(i);

            if (child.getVisibility() == GONE) continue;

            // Lines up each item's fab center with the main button's center. Right-aligned items
            // have their content on the left of the fab, so the offset is the full width minus
            // half the fab width.
            int hx = horizontal == 0 ? child.getMeasuredWidth() - child.getFabWidth() / 2 : child.getFabWidth() / 2;

            int itemPosX = centerH - hx;

            if (bottomVertical) {
                // Item 0 sits nearest the button, and each later item goes one margin plus its own
                // height higher.
                itemPosY -= itemMargin + child.getMeasuredHeight();
            } else {
                // Steps down by itemMargin plus this item's fab height. The first item steps by
                // the margin alone.
                itemPosY += itemMargin + (i > 0 ? child.getFabHeight() : 0);
            }

            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();

            child.layout(itemPosX, itemPosY, itemPosX + childW, itemPosY + childH);
        }
    }

    /**
     * Height is the button plus each visible item's height and margin. Width is the widest of the
     * button and the items.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mainButton.measure(widthMeasureSpec, heightMeasureSpec);

        int width = mainButton.getMeasuredWidth();
        int height = mainButton.getMeasuredHeight();

        // Items are measured AT_MOST the screen size minus padding and the main button, so a long
        // item cannot push past the screen.
        int limitW = screenSize.x - getPaddingLeft() - getPaddingRight() - mainButton.getMeasuredWidth();
        int limitH = screenSize.y - getPaddingTop() - getPaddingBottom() - mainButton.getMeasuredHeight();

        // Menu items are limited to the screen size less the main button
        int spec1 = MeasureSpec.makeMeasureSpec(limitW, MeasureSpec.AT_MOST);
        int spec2 = MeasureSpec.makeMeasureSpec(limitH, MeasureSpec.AT_MOST);

        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) continue;

            if (child instanceof FloatingMenuItem) {
                child.measure(spec1, spec2);

                height += child.getMeasuredHeight() + itemMargin;
                width = Math.max(width, child.getMeasuredWidth());
            }
        }

        // 3% extra height
        double buffer = height + (height * 0.03d);

        int newW = width + getPaddingLeft() + getPaddingRight();
        int newH = (int) buffer + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(newW, newH);

    }

    /*
     * Show / Hide animation
     */

    private Animator createHideAnimator(final View child, long delay) {

        final long HIDE_DURATION = 150L;
        final float HIDE_SCALE = 0.8f;

        // Fades to transparent and shrinks to 0.8 scale over 150 ms after the given delay.
        // HideViewAnimationListener receives the child for when the animation ends.
        AnimatorSet anim = new AnimatorSet();

        Animator alpha = ObjectAnimator.ofFloat(child, View.ALPHA, 0f);
        Animator scaleX = ObjectAnimator.ofFloat(child, View.SCALE_X, HIDE_SCALE);
        Animator scaleY = ObjectAnimator.ofFloat(child, View.SCALE_Y, HIDE_SCALE);

        anim.playTogether(alpha, scaleX, scaleY);
        anim.setDuration(HIDE_DURATION);
        anim.setStartDelay(delay);
        anim.addListener(new HideViewAnimationListener(this, child));

        return anim;
    }

    /**
     * The animated path scales the button to 0 after the delay and leaves the rest to
     * MenuHideListener. The immediate path sets the button INVISIBLE and the menu GONE, which is
     * exactly what isHidden checks.
     */
    private void hideWithDelay(boolean animate, int delay) {

        if (isHidden()) return;

        if (animate) {
            mainButton.animate()
                    .setStartDelay(delay)
                    .scaleX(0f)
                    .scaleY(0f)
                    .setListener(new MenuHideListener(this));
        } else {
            mainButton.setVisibility(View.INVISIBLE);
            setVisibility(View.GONE);
        }

        hideLabel(animate);
    }

    private void hideView(final View child, long delay, boolean animate) {

        if (child == null) return;

        // Prevent unnecessary clicks
        child.setClickable(false);

        // The immediate path leaves the same alpha and scale as the animated one, plus GONE.
        if (animate)
            createHideAnimator(child, delay).start();
        else {
            child.setAlpha(0f);
            child.setScaleX(0.8f);
            child.setScaleY(0.8f);
            child.setVisibility(GONE);
        }
    }

    /**
     * Visibility is set before animating so the fade-in is seen. The immediate path undoes the 0
     * alpha and 0.8 scale that hideView leaves behind.
     */
    private static void showView(final View child, long delay, boolean animate) {

        if (child == null) return;

        child.setClickable(true);
        child.setVisibility(VISIBLE);

        if (animate) {
            child.setScaleX(0.8f);
            child.setScaleY(0.8f);
            child.setAlpha(0f);
            // Scales around the horizontal center of the current width, which is 0 if the view has
            // not been laid out yet.
            child.setPivotX(child.getWidth() / 2F);
            child.animate()
                    .setDuration(150L)
                    .setStartDelay(delay)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(150L)
                    .setStartDelay(delay)
                    .setListener(null)
                    .start();
        } else {
            child.setAlpha(1f);
            child.setScaleX(1f);
            child.setScaleY(1f);
        }
    }

    /*
     * Protected methods
     */

    @SuppressWarnings("unused")
    protected final void notifySelected(int id) {
        if (selectionListener != null)
            selectionListener.onSelected(id);
    }

    @SuppressWarnings("SameParameterValue")
    void collapse(Animator.AnimatorListener listener, boolean animate) {

        // No-op when already collapsed, so repeated calls do not re-notify the toggle listener.
        if (!expanded) return;

        if (animationEnabled) {
            if (runningAnimator != null) {
                runningAnimator.cancel();
                runningAnimator.start();
            } else {
                collapseAnimator.start();
                expandAnimator.cancel();
            }
        }

        // The main label, hidden by expand, returns as the items go away.
        showLabel(animate);

        List<Animator> anims = new ArrayList<>();

        // Make animations last-to-first
        int delay = 0;
        // Walks from the last item down, each one itemDelay later. For example, with 3 items and
        // 35 ms, items 2, 1 and 0 start at 35, 70 and 105 ms. An item and its tagged label share
        // the same delay.
        for (int i = items.size() - 1; i >= 0; i--) {
            FloatingMenuItem view = items.get(i);

            View label = (View) view.getTag(R.id.fab_label);
            delay += itemDelay;

            if (animate) {
                anims.add(createHideAnimator(view, delay));
            } else {
                hideView(view, delay, false);
            }

            if (label != null) {
                if (animate) {
                    anims.add(createHideAnimator(label, delay));
                } else {
                    hideView(label, delay, false);
                }
            }
        }

        // One combined set gives a single end point for the caller's listener and for
        // ResetMenuAnimationListener, which clears busy.
        if (anims.size() > 0) {
            AnimatorSet anim = new AnimatorSet();

            anim.playTogether(anims);
            if (listener != null) {
                anim.addListener(listener);
            }

            anim.addListener(new ResetMenuAnimationListener(this));
            anim.start();
        } else {
            busy = false;
        }

        // Cleared before the hide animations finish, so isExpanded reads false immediately.
        expanded = false;

        if (toggleListener != null) {
            toggleListener.onToggle(false);
        }
    }

    /**
     * Ends an animated collapse, whether it finished or was cancelled: the menu takes clicks again.
     */
    static void resetAnimation(FloatingMenu menu) {
        menu.busy = false;
    }

    /**
     * Mirror of collapse: hides the main label, then shows items first-to-last. Item i starts
     * after (i + 1) times itemDelay. The immediate path ignores the delay.
     */
    private void expand(boolean animate) {

        if (expanded) return;

        if (animationEnabled) {
            if (runningAnimator != null) {
                runningAnimator.cancel();
                runningAnimator.start();
            } else {
                collapseAnimator.cancel();
                expandAnimator.start();
            }
        }

        hideLabel(animate);

        int delay = 0;
        for (int i = 0; i < items.size(); i++) {
            FloatingMenuItem item = items.get(i);
            View label = (View) item.getTag(R.id.fab_label);

            delay += itemDelay;

            if (animate) {
                showView(item, delay, true);
            } else {
                showView(item, delay, false);
            }

            if (label != null) {
                if (animate) {
                    showView(label, delay, true);
                } else {
                    showView(label, delay, false);
                }
            }
        }

        expanded = true;

        if (toggleListener != null) {
            toggleListener.onToggle(true);
        }
    }

    private void showLabel(boolean animate) {
        final CharSequence content = label.getLabel();

        if (labelEnabled && !TextUtils.isEmpty(content)) {
            label.setVisibility(View.VISIBLE);
            showView(label, 0L, animate);
        }
    }

    private void hideLabel(boolean animate) {
        hideView(label, 0L, animate);
    }

    /**
     * The menu counts as shown only while both it and the main button are visible. A menu that is
     * INVISIBLE but whose button is visible still counts as shown.
     */
    private boolean isHidden() {
        return mainButton.getVisibility() == View.GONE ||
                mainButton.getVisibility() == View.INVISIBLE ||
                getVisibility() == View.GONE;
    }

    /**
     * Ignores an item whose id is already present. Otherwise it adds the item as a child and sets
     * it straight to the menu's current expanded or collapsed state without animation, before
     * adding it to `items`.
     */
    @SuppressLint("WrongConstant")
    private void attachItem(final FloatingMenuItem item) {

        for (FloatingMenuItem fmi : items) {
            if (fmi.getItemId() == item.getItemId()) {
                return;
            }
        }

        item.setVisibility(getVisibility());
        item.setOnClickListener(new MenuItemClickListener(this, item));

        addView(item);
        if (expanded) {
            showView(item, 0L, false);
        } else {
            hideView(item, 0L, false);
        }

        items.add(item);
    }

    // Tints the main button icon on versions without image tint support
    private void applyIconTint() {
        if (iconTint != null) {
            if (tintManager == null) {
                tintManager = new TintManager(getContext());
            }

            // Menu does not have an icon, we don't do tinting.
            Drawable d = mainButton.getDrawable();

            if (d != null) {
                // Picks the tint color for the button's current drawable state, falling back to
                // the default color.
                TintManager.applyColorFilter(d, iconTint.getColorForState(getDrawableState(), iconTint.getDefaultColor()));
            }
        }
    }

    /**
     * Returns null if the attribute does not resolve or resolution throws.
     */
    private TypedValue resolveCustomColor() {
        TypedValue customColor;

        try {
            customColor = new TypedValue();
            if (!getContext().getTheme().resolveAttribute(R.attr.customPrimaryColor, customColor, true)) {
                customColor = null;
            }
        } catch (Exception e) {
            customColor = null;
        }

        return customColor;
    }

    /**
     * Updates both the item config and the existing items, so all items share the new side.
     */
    public final void setLeftAligned() {
        this.horizontal = 1;
        this.itemBuilder.setAlignment(horizontal);

        for (FloatingMenuItem item : items) {
            item.setPosition(horizontal);
        }
    }

    public final void setBottomAligned() {
        // onLayout treats any nonzero vertical as top-anchored: the button sits at the top padding
        // and items stack downward.
        this.vertical = 1;
    }

    public final void updateLabel() {
        if (label != null) {
            label.resetLabel();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!gestureEnabled) {
            return super.onTouchEvent(event);
        }

        // While gestures are enabled, every event goes to the detector and its result is returned.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Also disables the main button, so its clicks stop calling toggle.
        mainButton.setEnabled(enabled);
    }

    public final boolean isEmpty() {
        return CollectionUtils.isEmpty(items);
    }
}
