/*
 * Builds a floating action menu: a main button with an overlaid icon and an optional label that,
 * when tapped, reveals a stack of mini buttons one after another and hides them again in reverse
 * order. The constructors call readAttributes, which reads styled colors, directions and the
 * stagger delay, creates the main button, icon and label as the first three children, and starts
 * the whole view GONE. addButton appends mini buttons to both the child list and the `buttons`
 * list. onMeasure sizes the stack and onLayout stacks the buttons up or down from the main button,
 * with labels on the left or right; when auto positioning is on, onLayout may flip either choice
 * based on the view's screen position. The `expanded` flag is shared by click handling,
 * collapsing, hiding and measuring, while the nested Behavior moves the menu above snackbars and
 * shows or hides it with an anchored app bar.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.widget.preference.FloatActionContent;
import com.meldalio.rcslib.ui.widget.TintManager;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Child order is main button, icon, main label, then mini buttons in the order addButton added
 * them; the buttons list holds only the mini buttons and sets the layout and stagger order.
 */
public class FloatingActionsMenu extends ViewGroup implements View.OnClickListener {

    /**
     * notifyListener forwards selected ids here, and only when a listener has been set.
     */
    public interface OnMenuItemListener {
        void onMenuItemSelected(int id);
    }

    /**
     * The expand rotation uses an overshoot and the collapse rotation an anticipate curve; both
     * must be assigned before setupAnimators applies them.
     */
    private Interpolator expandInterpolator;
    private Interpolator collapseInterpolator;
    /**
     * Field initializers run after the ViewGroup constructor returns, so getContext() already
     * gives the real context here and in the gesture detector below.
     */
    private final TintManager tintManager = new TintManager(getContext());
    FloatingActionButton mainButton;
    /**
     * The icon is a separate ImageView laid over the button, so rotation and scale animations act
     * on the icon and not on the button background.
     */
    ImageView mainIcon;
    private FloatActionButtonLabel mainLabel;

    private boolean labelsEnabled;
    private Drawable icon;
    /**
     * Width of the widest measured button, recomputed by every onMeasure; onLayout centers every
     * button on a column this wide.
     */
    private int maxChildWidth;
    /**
     * Milliseconds added per mini button when showing or hiding them; with the default 35 and
     * three buttons the delays are 35, 70 and 105 ms.
     */
    int animationStaggerDelay;
    // 0 expands up, 1 expands down
    private int expandDirection;
    /**
     * The initial values keep what the attributes asked for, so auto positioning can return to
     * them once space is available again.
     */
    private int initialExpandDirection;
    // 0 puts the labels on the left, 1 on the right
    private int labelsPosition;
    private int initialLabelsPosition;
    /**
     * When true, onLayout may change expandDirection and labelsPosition from the view's screen
     * location.
     */
    private boolean autoPositionEnabled;
    /**
     * The label and shadow spacing values are chosen per API level in readAttributes and used only
     * by measuring and layout.
     */
    private int labelStartMargin;
    private int labelOffset;
    private int labelShadowOffset;

    /**
     * On Lollipop and later this is extra room kept on every side for the elevation shadow; on
     * older versions it is zero.
     */
    private int shadowSize;
    private int shadowInset;
    private int buttonGap;

    /**
     * setupAnimators fills both sets with a rotation of mainIcon; they run only while
     * pressAnimator is null.
     */
    private AnimatorSet expandAnimator = new AnimatorSet();
    private AnimatorSet collapseAnimator = new AnimatorSet();

    // tint mini FABs and main FAB icon
    private int iconColor;
    private int miniIconColor;

    /**
     * The main button is tinted pressedColor when pressed and normalBackgroundColor otherwise;
     * mini buttons use buttonPressedColor when pressed or selected and selectedColor otherwise.
     */
    private int normalBackgroundColor;
    private int pressedColor;
    private int rippleColor;
    private int selectedColor;
    private int buttonPressedColor;
    private int miniRippleColor;

    /**
     * Mini FABs shown when the menu is expanded
     */
    List<FloatingActionButton> buttons = new ArrayList<>();

    /**
     * Set to true by a main button click and cleared by collapseMenu; onMeasure adds the button
     * gaps only while it is true.
     */
    boolean expanded = false;
    private boolean animationsEnabled = true;

    /**
     * Allow FAB icon to rotate
     */
    private boolean rotateIcon = true;

    /**
     * Built only by createPressAnimator; once set, it replaces the rotation animations for both
     * expanding and collapsing.
     */
    private AnimatorSet pressAnimator;

    /**
     * Filled once in readAttributes with the display size in pixels and compared with screen
     * coordinates during auto positioning.
     */
    private final Point screenSize = new Point();
    /**
     * Status bar height, used when positioning the menu automatically
     */
    private float screenEdgeOffset;

    /**
     * When true, onTouchEvent hands every event to gestureDetector instead of the default
     * ViewGroup handling.
     */
    boolean touchGestureEnabled;
    boolean ignoreTouch = false;
    boolean pendingToggle = false;
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new MenuGestureListener(this));

    private OnMenuItemListener listener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    /**
     * Both constructors with attributes run readAttributes, and the one-argument constructor
     * delegates to this one, so every instance gets its children and animators.
     */
    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    /**
     * Keeps the menu above overlapping snackbars and shows or hides it as the app bar it is
     * anchored to scrolls.
     */
    public static class Behavior extends CoordinatorLayout.Behavior<FloatingActionsMenu> {
        private Rect tempRect;
        /**
         * When true, updateForAppBar may hide the menu once the app bar has scrolled far enough.
         */
        private boolean shouldHide = true;
        /**
         * Last applied snackbar offset, so repeated callbacks with an unchanged snackbar position
         * do no work.
         */
        private float lastTranslationY;

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent,
                                       FloatingActionsMenu child, View dependency) {
            // Declaring snackbar layouts as dependencies makes CoordinatorLayout call
            // onDependentViewChanged whenever one moves.
            return dependency instanceof Snackbar.SnackbarLayout;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent,
                                              FloatingActionsMenu child, View dependency) {
            if (dependency instanceof Snackbar.SnackbarLayout) {
                // The offset is updated only while the menu is visible, so a hidden menu is not
                // moved.
                if (child.getVisibility() == View.VISIBLE) {
                    updateForSnackBar(parent, child);
                }
            } else if (dependency instanceof AppBarLayout) {
                updateForAppBar(parent, (AppBarLayout) dependency, child);
            }
            // Returning false tells CoordinatorLayout that this call changed no size or position
            // of the child; only its translation changed.
            return false;
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, FloatingActionsMenu child,
                                     int layoutDirection) {
            // First, lets make sure that the visibility of the FAB is consistent
            final List<View> dependencies = parent.getDependencies(child);
            // Stops at the first app bar that updateForAppBar handled, which is the one the menu
            // is anchored to.
            for (int i = 0, count = dependencies.size(); i < count; i++) {
                final View dependency = dependencies.get(i);
                if (dependency instanceof AppBarLayout) {
                    if (updateForAppBar(parent, (AppBarLayout) dependency, child)) {
                        break;
                    }
                }
            }
            // After the visibility check, CoordinatorLayout lays the menu out normally; returning
            // true marks the layout as done.
            parent.onLayoutChild(child, layoutDirection);
            return true;
        }

        private boolean updateForAppBar(CoordinatorLayout parent, AppBarLayout appBar, FloatingActionsMenu fam) {
            final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fam.getLayoutParams();
            // Only the app bar the menu is anchored to affects it; any other app bar is ignored.
            if (lp.getAnchorId() != appBar.getId()) {
                return false;
            }

            if (tempRect == null) {
                tempRect = new Rect();
            }
            Rect rect = tempRect;
            // The app bar's bounds are mapped into the parent's coordinates, so rect.bottom shows
            // how far the bar has scrolled up.
            rect.set(0, 0, appBar.getWidth(), appBar.getHeight());
            parent.offsetDescendantRectToMyCoords(appBar, rect);

            appBar.getChildAt(0);
            final int appchildren = appBar.getChildCount();
            int offsetThreshold;

            if (appchildren > 0) {
                // The threshold is twice the minimum height of the last app bar child; with a 56
                // px minimum the menu hides once the bar's bottom is at or above 112 px.
                offsetThreshold = ViewCompat.getMinimumHeight(appBar.getChildAt(appchildren - 1))
                        * 2;
            } else {
                offsetThreshold = 0;
            }

            // Both branches return true, so onLayoutChild stops after the anchored bar has been
            // handled.
            if (shouldHide && rect.bottom <= offsetThreshold) {
                fam.hide();
                return true;
            } else {
                fam.show();
                return true;
            }
        }

        private void updateForSnackBar(final CoordinatorLayout parent, final FloatingActionsMenu child) {
            final List<View> dependencies = parent.getDependencies(child);
            // The offset starts at zero and Math.min keeps the largest upward shift; a 144 px
            // snackbar at rest gives -144, and one still sliding in with translation 100 gives
            // -44.
            float targetTransY = 0F;
            for (int i = 0, count = dependencies.size(); i < count; i++) {
                final View snackBar = dependencies.get(i);
                if (snackBar instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, snackBar)) {
                    targetTransY = Math.min(targetTransY, ViewCompat.getTranslationY(snackBar)
                            - snackBar.getHeight());
                }
            }
            if (lastTranslationY != targetTransY) {
                lastTranslationY = targetTransY;

                final float currentTransY = ViewCompat
                        .getTranslationY(child);
                // For a menu 168 px tall, a move larger than about 112 px is animated and anything
                // smaller jumps.
                if (Math.abs(currentTransY - targetTransY) > (child
                        .getHeight() * 0.667f)) {
                    // If the FAB will be travelling by more than 2/3 of
                    // its height, let's animate it instead
                    ViewCompat.animate(child)
                            .translationY(targetTransY)
                            .scaleX(1.0F)
                            .scaleY(1.0F)
                            .alpha(1.0F)
                            .setInterpolator(new DecelerateInterpolator())
                            .setListener(null);
                } else {
                    // Now update the translation Y
                    ViewCompat.animate(child).cancel();
                    // Cancelling first stops a running slide so it does not overwrite the
                    // translation set here.
                    ViewCompat.setTranslationY(child, targetTransY);
                }
            }
        }
    }

    /**
     * Must run before any other method, because it creates mainButton, mainIcon and mainLabel and
     * builds the animators the rest of the class relies on.
     */
    @TargetApi(16)
    private void readAttributes(Context context, AttributeSet attrs) {
        ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
        screenEdgeOffset = IntentLauncher.getStatusBarHeight(getContext());

        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionsMenu, 0, 0);

        // On Lollipop and later, buttons cast real shadows, so gaps and label offsets grow by the
        // shadow size; on older versions shadowInset pulls buttons and labels inward and
        // labelShadowOffset moves labels by half a shadow.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            shadowSize = (int)getResources().getDimension(R.dimen.fab_shadow_size);
            labelOffset = shadowSize;
            buttonGap = shadowSize;
            labelShadowOffset = 0;
            labelStartMargin = 0;
            shadowInset = 0;
        } else {
            shadowSize = 0;
            labelStartMargin = 0;
            labelOffset = 0;
            buttonGap = 0;
            int dimensionPixelSize = (int) getResources().getDimension(R.dimen.fab_shadow_size);
            labelShadowOffset = -dimensionPixelSize / 2;
            shadowInset = (int) getResources().getDimension(R.dimen.fab_shadow_size);
        }

        // getInt and getColor here read by position in the styleable array, so these indices must
        // follow the order of R.styleable.FloatingActionsMenu.
        expandDirection = attr.getInt(5, 0);
        initialExpandDirection = expandDirection;
        labelsPosition = attr.getInt(11, 0);
        initialLabelsPosition = labelsPosition;

        // get custom color
        TypedValue customColor = resolveCustomPrimaryColor();
        // Icon and ripple tints default to the theme's customPrimaryColor when it resolves, and to
        // white otherwise.
        int defaultTint = customColor != null ? customColor.data : Color.WHITE;
        iconColor = attr.getColor(4, defaultTint);
        miniIconColor = attr.getColor(10, defaultTint);
        normalBackgroundColor = attr.getColor(0, Color.WHITE);
        rippleColor = attr.getColor(2, defaultTint);
        selectedColor = attr.getColor(7, Color.WHITE);
        miniRippleColor = attr.getColor(9, defaultTint);
        // Before Lollipop there is no ripple, so the pressed colors reuse the ripple colors read
        // above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            pressedColor = attr.getColor(1, ContextCompat.getColor(getContext(), R.color.btn_pressed_color));
            buttonPressedColor = attr.getColor(8, defaultTint);
        } else {
            pressedColor = rippleColor;
            buttonPressedColor = miniRippleColor;
        }

        animationStaggerDelay = attr.getInt(6, 35);

        icon = attr.getDrawable(3);
        // Without an icon attribute the main button shows the plus drawable.
        if (icon == null) {
            icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_btn_plus);
        }

        // All attribute reads happen above this line; a TypedArray must not be read after recycle.
        attr.recycle();

        expandInterpolator = new OvershootInterpolator();
        collapseInterpolator = new AnticipateInterpolator();

        mainButton = new FloatingActionButton(getContext());
        // The main button starts INVISIBLE, so isHidden reports hidden and the first show() runs
        // its full path.
        mainButton.setVisibility(View.INVISIBLE);
        // ColorStateList takes the first state set that matches, so the empty set, which matches
        // every state, has to come last.
        final int[][] states = new int[][] {
                new int[] {android.R.attr.state_pressed},
                new int[] {}
        };
        mainButton.setBackgroundTintList(new ColorStateList(states, new int[] {pressedColor, normalBackgroundColor}));
        mainButton.setRippleColor(rippleColor);
        mainButton.setUseCompatPadding(false);
        mainButton.setOnClickListener(this);

        mainIcon = new ImageView(getContext());
        mainIcon.setVisibility(View.INVISIBLE);
        mainIcon.setImageDrawable(icon);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Raising the icon's Z by 16 dp keeps it drawn above the button's elevation on
            // Lollipop and later.
            mainIcon.setZ(mainButton.getZ() + ViewUtils.dpToPx(getContext(), 16.0F));
        }

        mainLabel = new FloatActionButtonLabel(getContext());
        mainLabel.setVisibility(View.INVISIBLE);
        mainLabel.setLabel("");

        // addView runs checkLayoutParams on these plain params and converts them through
        // generateLayoutParams, so measureChildWithMargins can later treat every child's params as
        // MarginLayoutParams.
        addView(mainButton, super.generateDefaultLayoutParams());
        addView(mainIcon);
        addView(mainLabel);

        //state required for getVisibility comparisons. By default, system set it ot View.VISIBLE but we want View.GONE
        setVisibility(View.GONE);

        // Needs mainIcon and both interpolators, which are created above.
        setupAnimators();

        // Turning clipping off lets overshooting scale animations and shadows draw outside the
        // menu's bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Fades the view to transparent and shrinks it to 80% over 150 ms, starting after the given
     * offset; ViewHideListener receives the view when the set ends.
     */
    private Animator createHideAnimator(View view, long offset) {

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 0F),
                ObjectAnimator.ofFloat(view, View.SCALE_X, 0.8F),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.8F));

        animatorSet.setDuration(150);
        animatorSet.setStartDelay(offset);
        animatorSet.addListener(new ViewHideListener(this, view));

        return animatorSet;
    }

    /**
     * The view becomes visible and clickable at once; with animation it grows from 80% scale and
     * full transparency around its horizontal center, otherwise it jumps to full size and opacity.
     */
    private static void showView(View view, long offset, boolean animation) {
        if (view == null) {
            return;
        }

        view.setClickable(true);
        view.setVisibility(View.VISIBLE);
        if (animation) {
            view.setScaleX(0.8F);
            view.setScaleY(0.8F);
            view.setAlpha(0F);
            view.setPivotX(view.getWidth() / 2F);
            view.animate().setDuration(150).setStartDelay(offset).alpha(1F).scaleX(1F).scaleY(1F).setDuration(150).setStartDelay(offset).setListener(null).start();
        } else {
            view.setAlpha(1F);
            view.setScaleX(1F);
            view.setScaleY(1F);
        }
    }

    /**
     * Clickability is removed at once, so a fading button cannot be tapped; the non-animated path
     * sets the same end values as the animation and then GONE.
     */
    private void hideView(View view, long offset, boolean animation) {
        if (view == null) {
            return;
        }

        view.setClickable(false);
        if (animation) {
            createHideAnimator(view, offset).start();
        } else {
            view.setAlpha(0F);
            view.setScaleX(0.8F);
            view.setScaleY(0.8F);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses the menu with animation; used by the menu's listeners
     */
    static void collapseAnimated(FloatingActionsMenu menu, Animator.AnimatorListener animatorListener) {
        menu.collapseMenu(animatorListener, true);
    }

    /**
     * Hides the view with animation; used by the menu's listeners
     */
    static void hideViewAnimated(FloatingActionsMenu menu, View view, long offset) {
        menu.hideView(view, offset, true);
    }

    /**
     * The main label only appears when labels are enabled and its text is non-empty;
     * readAttributes sets the text to an empty string.
     */
    private void showLabel(boolean animation) {
        if (labelsEnabled && !TextUtils.isEmpty(mainLabel.getLabel())) {
            mainLabel.setVisibility(View.VISIBLE);
            showView(mainLabel, 0, animation);
        }
    }

    private void hideLabel(boolean animation) {
        hideView(mainLabel, 0, animation);
    }

    /**
     * Creates the 2 animator sets for the expand/collapse animations. Depending on the direction,
     * the set may vary.
     */
    private void setupAnimators() {
        // Collapse always starts from the angle that expand ends on: expand up with labels left
        // uses -135, expand up with labels right or down with labels left uses 135, and down with
        // labels right uses -135.
        float expandToAngle = 135F;
        float collapseFromAngle;

        if (expandDirection == 0) {
            collapseFromAngle = labelsPosition == 0 ? -135F : 135F;
            if (labelsPosition == 0) {
                expandToAngle = -135F;
            }
        } else {
            collapseFromAngle = labelsPosition == 0 ? 135F : -135F;
            if (labelsPosition != 0) {
                expandToAngle = -135F;
            }
        }

        ObjectAnimator collapseRotation = ObjectAnimator.ofFloat(mainIcon, View.ROTATION, collapseFromAngle, 0F);
        ObjectAnimator expandRotation = ObjectAnimator.ofFloat(mainIcon, View.ROTATION, 0F, expandToAngle);
        expandAnimator.play(expandRotation);
        collapseAnimator.play(collapseRotation);
        expandAnimator.setInterpolator(expandInterpolator);
        collapseAnimator.setInterpolator(collapseInterpolator);
        expandAnimator.setDuration(300);
        collapseAnimator.setDuration(300);
    }

    /**
     * The menu counts as hidden when the main button is GONE or INVISIBLE or when the menu itself
     * is GONE, as readAttributes leaves it.
     */
    private boolean isHidden() {
        return mainButton.getVisibility() == GONE || mainButton.getVisibility() == INVISIBLE || getVisibility() == GONE;
    }

    /**
     * Returns null when the theme has no customPrimaryColor or resolving it throws, and
     * readAttributes then falls back to white.
     */
    private TypedValue resolveCustomPrimaryColor() {
        try {
            TypedValue primaryColor = new TypedValue();
            if (!getContext().getTheme().resolveAttribute(R.attr.customPrimaryColor, primaryColor, true)) {
                return null;
            }
            return primaryColor;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Displays the menu.
     * If the menu is already shown, do nothing.
     */
    public final void show() {
        boolean isAnimationEnabled = animationsEnabled;
        if (isHidden()) {
            // The menu has to become visible before its children can be seen; setListener(null)
            // drops the hide listeners that hideMainButton may have left on these animators.
            setVisibility(VISIBLE);
            if (isAnimationEnabled) {
                mainButton.setScaleX(0);
                mainButton.setScaleY(0);
                mainButton.setVisibility(VISIBLE);
                mainButton.animate().scaleX(1).scaleY(1).setListener(null);

                mainIcon.setScaleX(0);
                mainIcon.setScaleY(0);
                mainIcon.setVisibility(VISIBLE);
                mainIcon.animate().scaleX(1).scaleY(1).setListener(null);

            } else {
                mainButton.setScaleX(1);
                mainButton.setScaleY(1);
                mainButton.setVisibility(VISIBLE);

                mainIcon.setScaleX(1);
                mainIcon.setScaleY(1);
                mainIcon.setVisibility(VISIBLE);
            }

            showLabel(isAnimationEnabled);
        }
    }

    /**
     * Call listener for actions when a menu item is selected
     * @param itemId id of the selected element
     */
    protected final void notifyListener(int itemId) {
        if (listener != null) {
            listener.onMenuItemSelected(itemId);
        }
    }

    /**
     * Adds a mini FAB with the view id {id}. Doesn't add it if a button with {id} exists
     *
     * @param id view id of the button
     * @param drawableId icon of the button
     * @param isSelected whether the new button is selected
     */
    public final void addButton(int id, int drawableId, boolean isSelected) {
        // If the id already exists, button stays null, so isSelected is ignored at the end;
        // setButtonSelectedById changes the selection of existing buttons.
        FloatingActionButton button = null;
        boolean exists = false;
        Iterator<FloatingActionButton> iterator = this.buttons.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == id) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            // Inflated without a parent, so addView gives it this class's default wrap-content
            // margin params.
            button = (FloatingActionButton) LayoutInflater.from(this.getContext()).inflate(R.layout.mini_floating_action_button, (ViewGroup) null);
            // A new button takes the menu's current visibility before showView or hideView set its
            // real state.
            button.setVisibility(this.getVisibility());
            button.setClickable(false);
            button.setId(id);
            button.setImageResource(drawableId);
            button.setBackgroundColor(-16776961);

            TintManager.applyColorFilter(button.getDrawable(), miniIconColor);

            // Pressed comes before selected, so a pressed button shows the pressed color even
            // while selected.
            final int[][] states = new int[][] {
                    new int[] {android.R.attr.state_pressed},
                    new int[] {android.R.attr.state_selected},
                    new int[] {},
            };

            button.setBackgroundTintList(
                    new ColorStateList(states, new int[] {buttonPressedColor, buttonPressedColor, selectedColor})
            );
            button.setRippleColor(miniRippleColor);
            button.setOnClickListener(new FabMenuClickListener(this, button));
            this.addView(button);
            // A button added while the menu is open appears at once; otherwise it is hidden and
            // GONE, with no animation either way.
            if (this.expanded) {
                showView(button, 0L, false);
            } else {
                hideView(button, 0L, false);
            }

            // Added to the list after addView, so the list and the child order keep the same
            // sequence.
            this.buttons.add(button);
        }

        this.setButtonSelected(button, isSelected);
    }

    /**
     * Determine FAB background color is white or colored
     * @param button button to select/unselect
     * @param isSelected select button or not
     */
    private void setButtonSelected(FloatingActionButton button, boolean isSelected) {
        // A selected button gets a buttonPressedColor background with a selectedColor icon; an
        // unselected one gets a selectedColor background with a miniIconColor icon.
        if (button != null) {
            button.setSelected(isSelected);
            if (isSelected) {
                TintManager.applyColorFilter(button.getDrawable(), selectedColor);
            } else {
                TintManager.applyColorFilter(button.getDrawable(), miniIconColor);
            }
        }
    }

    /**
     * Make FAB selected/unselected by id
     * @param itemId id of FAB
     * @param isSelected select/unselect button
     */
    public final void setButtonSelectedById(int itemId, boolean isSelected) {
        // Only the first button with a matching id changes; an unknown id does nothing.
        for (FloatingActionButton button : buttons) {
            if(button.getId() == itemId) {
                setButtonSelected(button, isSelected);
                break;
            }
        }
    }

    /**
     * Set icon tint and icon given
     * @param drawable icon
     */
    public final void setIconTint(Drawable drawable) {
        // The icon field is not changed, so getIcon still returns the drawable read from the
        // attributes.
        TintManager.applyColorFilter(drawable, iconColor);
        mainIcon.setImageDrawable(drawable);
    }

    /**
     * Set interface for interaction with other classes
     * @param menuListener interaction interface
     */
    public final void setListener(OnMenuItemListener menuListener) {
        listener = menuListener;
    }

    /**
     * Hides the menu.
     * If the menu is already hidden, do nothing.
     */
    public final void hide() {
        // When the menu is open, the main button waits until every mini button has started hiding;
        // with four buttons and a 35 ms stagger it starts after 140 ms.
        boolean isAnimationEnabled = animationsEnabled;
        if (!isHidden()) {
            if (expanded) {
                collapseMenu(null, isAnimationEnabled);
                hideMainButton(isAnimationEnabled, animationStaggerDelay * buttons.size());

            } else {
                hideMainButton(isAnimationEnabled, 0);
            }
        }
    }

    /**
     * The animated path leaves visibility to the two hide listeners; the non-animated path sets
     * INVISIBLE and GONE at once, which isHidden then reports as hidden.
     */
    private void hideMainButton(boolean isAnimationEnabled, int delay) {
        if (!isHidden()) {
            if (isAnimationEnabled) {
                mainIcon.animate().setStartDelay(delay).scaleX(0).scaleY(0).setListener(new MenuHideListener(this));
                mainButton.animate().setStartDelay(delay).scaleX(0).scaleY(0).setListener(new MenuLabelHideListener(this));

            } else {
                mainIcon.setVisibility(INVISIBLE);
                mainButton.setVisibility(INVISIBLE);
                setVisibility(GONE);
            }

            hideLabel(isAnimationEnabled);
        }
    }

    /**
     * Collapses the expanded menu
     */
    public final void collapse() {
        boolean isAnimationEnabled = animationsEnabled;
        collapseMenu(null, isAnimationEnabled);
    }

    /**
     * Whether the menu is expanded
     */
    public final boolean isExpanded() {
        return expanded;
    }

    /**
     * Tints the main icon white
     */
    public final void resetIconTint() {
        // Stores white in iconColor as well, so later setIconTint calls also tint white.
        iconColor = Color.WHITE;
        TintManager.applyColorFilter(mainIcon.getDrawable(), iconColor);
        TintManager.applyColorFilter(icon, iconColor);
    }

    /**
     * Sets the pressed color of the mini FABs to black
     */
    public final void resetPressedColor() {
        // Storing black in buttonPressedColor makes buttons added later by addButton use it too.
        buttonPressedColor = Color.BLACK;

        for (FloatingActionButton floatingActionButton : buttons) {
            final int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            };
            floatingActionButton.setBackgroundTintList(
                    new ColorStateList(states, new int[]{Color.BLACK, Color.BLACK, selectedColor})
            );
        }
    }

    /**
     * Get icon of the main button
     */
    public final Drawable getIcon() {
        return icon;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // -2 is WRAP_CONTENT for both width and height.
        return new MarginLayoutParams(-2, -2);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(this.getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * check layout params
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting any other type makes ViewGroup convert those params through
        // generateLayoutParams before a child is added.
        return p instanceof MarginLayoutParams;
    }

    /**
     * Create icon animation
     **/
    public final void createPressAnimator() {
        ObjectAnimator scaleXDown = ObjectAnimator.ofFloat(mainIcon, View.SCALE_X, 1F, 0.2F);
        ObjectAnimator scaleYDown = ObjectAnimator.ofFloat(mainIcon, View.SCALE_Y, 1F, 0.2F);
        ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(mainIcon, View.SCALE_X, 0.2F, 1F);
        ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(mainIcon, View.SCALE_Y, 0.2F, 1F);

        scaleXDown.setDuration(50);
        scaleYDown.setDuration(50);

        scaleXUp.setDuration(150);
        scaleYUp.setDuration(150);

        scaleXUp.addListener(new MenuIconChangeListener(this));
        AnimatorSet pressAnimation = new AnimatorSet();

        pressAnimation.play(scaleXDown).with(scaleYDown);
        pressAnimation.play(scaleXUp).with(scaleYUp);
        pressAnimation.setInterpolator(new OvershootInterpolator());
        pressAnimator = pressAnimation;
    }

    @Override
    public void onClick(View view) {
        // Only the main button toggles here; each mini button has its own FabMenuClickListener.
        if (view == this.mainButton) {
            boolean isAnimationEnabled = animationsEnabled;
            if (expanded) {
                collapseMenu(null, isAnimationEnabled);
            } else if (!expanded) {
                if (rotateIcon) {
                    if (pressAnimator != null) {
                        // Cancelling before starting makes a repeated tap restart the animation
                        // from the beginning.
                        pressAnimator.cancel();
                        pressAnimator.start();
                    } else {
                        // The collapse rotation is cancelled first so the two animators do not
                        // fight over the icon's rotation.
                        collapseAnimator.cancel();
                        expandAnimator.start();
                    }
                }
                // The main label stays hidden while the menu is open and collapseMenu shows it
                // again.
                hideLabel(isAnimationEnabled);
                int delay = 0;

                // Delays grow from the first button outward; with a 35 ms stagger and three
                // buttons they appear after 35, 70 and 105 ms, nearest button first.
                for (int i = 0; i < buttons.size(); i++) {
                    FloatingActionButton button = buttons.get(i);
                    delay += animationStaggerDelay;
                    showView(button, delay, isAnimationEnabled);

                    // A mini button's label is an optional view stored in the button's fab_label
                    // tag; it shows with the same delay as its button.
                    View label = (View) button.getTag(R.id.fab_label);
                    if (label != null) {
                        showView(label, delay, isAnimationEnabled);
                    }
                }

                // Set right after scheduling, so a second tap during the animation already
                // collapses.
                expanded = true;
            }
        }
    }

    /**
     * Buttons hide in reverse order; with three buttons and a 35 ms stagger, index 2 starts at 35,
     * index 1 at 70 and index 0 at 105 ms.
     */
    private void collapseMenu(Animator.AnimatorListener animatorListener, boolean isAnimationEnabled) {
        if (expanded) {
            if (rotateIcon) {
                if (pressAnimator != null) {
                    pressAnimator.cancel();
                    pressAnimator.start();
                } else {
                    collapseAnimator.start();
                    expandAnimator.cancel();
                }
            }
            showLabel(isAnimationEnabled);
            List<Animator> animatorList = new ArrayList<>();
            int delay = 0;
            for (int i = buttons.size() - 1; i >= 0; i--) {
                FloatingActionButton button = buttons.get(i);
                View label = (View) button.getTag(R.id.fab_label);
                delay += animationStaggerDelay;
                // Animated hides are collected into one set, so the caller's listener fires once
                // when all of them finish.
                if (isAnimationEnabled) {
                    animatorList.add(createHideAnimator(button, delay));
                } else {
                    // Without animation, every view hides at once and the delay has no effect.
                    hideView(button, delay, false);
                }

                if (label != null) {
                    if (isAnimationEnabled) {
                        animatorList.add(createHideAnimator(label, delay));
                    } else {
                        hideView(label, delay, false);
                    }
                }
            }

            // With no mini buttons or with animation off, the set is never built and
            // animatorListener is never called.
            if (animatorList.size() > 0) {
                AnimatorSet setOfAnim = new AnimatorSet();
                setOfAnim.playTogether(animatorList);
                if (animatorListener != null) {
                    setOfAnim.addListener(animatorListener);
                }
                setOfAnim.start();
            }

            // Cleared at once, before any hide animation ends.
            expanded = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        //if labels position is on left - let's stick right edge, buttons otherwise
        int menuButtonsCenter;
        // With labels on the left the button column sits against the right edge; a 300 px wide
        // view with a 168 px widest button and no padding puts the center at 216.
        if (labelsPosition == 0) {
            menuButtonsCenter = width - maxChildWidth / 2 - getPaddingRight();
        } else {
            menuButtonsCenter = getPaddingLeft() + maxChildWidth / 2 + shadowSize;
        }

        //if expand up - put main button on bottom edge, on top edge otherwise
        boolean expandUp = expandDirection == 0;
        // Expanding up puts the main button at the bottom, so the mini buttons have room above it.
        int verticalPosition = expandUp ? height - mainButton.getMeasuredHeight() - getPaddingBottom() - shadowSize : getPaddingTop() + shadowSize;
        {
            //layout main button with central position
            int left = menuButtonsCenter - mainButton.getMeasuredWidth() / 2;
            mainButton.layout(left,
                    verticalPosition,
                    left + mainButton.getMeasuredWidth(),
                    verticalPosition + mainButton.getMeasuredHeight());
        }

        // The icon is centered on the main button both horizontally and vertically.
        int mainIconCenter = menuButtonsCenter - mainIcon.getMeasuredWidth() / 2;
        int mainIconTop = verticalPosition + mainButton.getMeasuredHeight() / 2 - mainIcon.getMeasuredHeight() / 2;
        mainIcon.layout(mainIconCenter,
                mainIconTop,
                mainIconCenter + mainIcon.getMeasuredWidth(),
                mainIconTop + mainIcon.getMeasuredHeight());

        if (mainLabel != null) {
            // The label's near edge sits half a button plus labelOffset from the column center and
            // it grows away from the buttons; center 216, a 112 px button, offset 8 and a 100 px
            // label on the left give left 52 and right 152.
            int labelsOffset = labelOffset + mainButton.getMeasuredWidth() / 2;
            int labelsXNegOffset = labelsPosition == 0 ? menuButtonsCenter - labelsOffset + shadowInset : menuButtonsCenter + labelsOffset - shadowInset;
            int labelXAwayFromCenter = labelsPosition == 0 ? labelsXNegOffset - mainLabel.getMeasuredWidth() : labelsXNegOffset + mainLabel.getMeasuredWidth();
            int labelsLeft = labelsPosition == 0 ? labelXAwayFromCenter : labelsXNegOffset;
            int labelsRight = labelsPosition == 0 ? labelsXNegOffset : labelXAwayFromCenter;
            // The label is centered vertically on the button and then shifted by
            // labelShadowOffset, which is zero on Lollipop and later.
            int labelTop = verticalPosition - labelShadowOffset + (mainButton.getMeasuredHeight() - mainLabel.getMeasuredHeight()) / 2;
            mainLabel.layout(labelsLeft, labelTop, labelsRight, labelTop + mainLabel.getMeasuredHeight());
        }

        //we expand from center
        int buttonsHorizontalCenter = menuButtonsCenter;
        //but buttons start from bottom edge or top otherwise
        int nextY = expandUp ? verticalPosition - buttonGap : verticalPosition + mainButton.getMeasuredHeight() + buttonGap;

        for (int i = 0; i < buttons.size(); i++) {
            FloatingActionButton button = buttons.get(i);
            // GONE buttons are skipped and use no slot, so collapsed buttons that hideView set to
            // GONE take no space.
            if (button.getVisibility() != GONE) {
                // center and layout the button
                int childX = buttonsHorizontalCenter - button.getMeasuredWidth() / 2;
                // Expanding up, a button's bottom sits at nextY pushed down by shadowInset;
                // expanding down, its top sits at nextY pulled up by shadowInset, so shadows
                // overlap before Lollipop.
                int childY = expandUp ? nextY - button.getMeasuredHeight() + (i >= 0 ? shadowInset : 0) : nextY - shadowInset;

                button.layout(childX, childY, childX + button.getMeasuredWidth(), childY + button.getMeasuredHeight());

                //do the same for the label
                View label = (View) button.getTag(R.id.fab_label);
                if (label != null) {
                    int labelsOffset = labelOffset + button.getMeasuredWidth() / 2;
                    int labelsXNegOffset = labelsPosition == 0 ? buttonsHorizontalCenter - labelsOffset + shadowInset : buttonsHorizontalCenter + labelsOffset - shadowInset;
                    int labelXAwayFromCenter = labelsPosition == 0 ? labelsXNegOffset - label.getMeasuredWidth() : labelsXNegOffset + label.getMeasuredWidth();
                    int labelsLeft = labelsPosition == 0 ? labelXAwayFromCenter : labelsXNegOffset;
                    int labelsRight = labelsPosition == 0 ? labelsXNegOffset : labelXAwayFromCenter;

                    int labelTop = childY - labelShadowOffset + (button.getMeasuredHeight() - label.getMeasuredHeight()) / 2;
                    // Before Lollipop, content labels undo the shadow shift and stay centered on
                    // the button.
                    if (IntentLauncher.isBeforeLollipop() && label instanceof FloatActionContent) {
                        labelTop += labelShadowOffset;
                    }
                    // A content label taller than its button is bottom-aligned when expanding up;
                    // with a 112 px button, offset 0 and a 200 px label, the top moves 88 px above
                    // the button so both bottoms meet. Expanding down keeps it near the button's
                    // top.
                    if (label instanceof FloatActionContent && button.getMeasuredHeight() + labelShadowOffset < label.getMeasuredHeight()) {
                        int labelShadowHeightAdjustment = label.getMeasuredHeight() - (button.getMeasuredHeight() + labelShadowOffset);
                        labelShadowHeightAdjustment = expandUp ? labelShadowHeightAdjustment : labelShadowOffset;
                        labelTop = childY - labelShadowHeightAdjustment;
                    }

                    label.layout(labelsLeft, labelTop, labelsRight, labelTop + label.getMeasuredHeight());
                }

                // The next slot starts one gap past the button just placed, in the expand
                // direction.
                nextY = expandUp ? childY - buttonGap : childY + button.getMeasuredHeight() + buttonGap;
            }
        }

        //auto posision if enabled
        if (autoPositionEnabled) {
            int newExpandDirection = expandDirection;
            int newLabelsPosition = labelsPosition;

            int[] coords = new int[2];
            // Screen coordinates are compared with the display size and the status bar height to
            // test the free space on each side.
            getLocationOnScreen(coords);

            if (initialExpandDirection == 1 && expandDirection == 1 && coords[1] + getHeight() >= screenSize.y) {
                //we were expanding down but there is no space anymore - let's expand up
                newExpandDirection = 0;
            } else if (initialExpandDirection == 1 && expandDirection == 0 && coords[1] + getHeight() < screenSize.y) {
                //we were expanding up but now there is space to expand down again
                newExpandDirection = initialExpandDirection;
            } else if (initialExpandDirection == 0 && coords[1] == screenEdgeOffset) {
                //we were expanding up, but there is no space on top - let's expand down
                newExpandDirection = 1;
            } else if (initialExpandDirection == 0 && coords[1] > screenEdgeOffset) {
                //there is space on top again - let's expand up
                newExpandDirection = initialExpandDirection;
            }

            // Moving labels back to the right needs the view's width plus 10% to fit, so a view
            // just at the edge does not keep flipping.
            if (initialLabelsPosition == 0 && labelsPosition == 0 && coords[0] == 0) {
                //labels were on the left but there is no space to the left - let's put them right
                newLabelsPosition = 1;
            } else if (initialLabelsPosition == 0 && labelsPosition == 1 && coords[0] > 0) {
                //labels were on the right but now there is space to the left - let's put them left
                newLabelsPosition = initialLabelsPosition;
            } else if (initialLabelsPosition == 1 && labelsPosition == 1 && coords[0] + getWidth() >= screenSize.x) {
                //labels were on the right but there is no space to the right - let's put them left
                newLabelsPosition = 0;
            } else if (initialLabelsPosition == 1 && labelsPosition == 0 && coords[0] + getWidth() * 1.1 < screenSize.x) {
                //labels were on the left but now there is space to the right - let's put them right
                newLabelsPosition = initialLabelsPosition;
            }

            // Only a real change rebuilds the rotation angles and requests another pass; without
            // this check every layout would request a new one.
            if (newExpandDirection != expandDirection || newLabelsPosition != labelsPosition) {
                expandDirection = newExpandDirection;
                labelsPosition = newLabelsPosition;
                setupAnimators();
                requestLayout();
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        // Reset on each pass, so removed or GONE buttons no longer widen the column.
        maxChildWidth = 0;

        // The icon is measured separately and not added to the size, because it sits inside the
        // main button.
        measureChildWithMargins(mainIcon, widthMeasureSpec, 0, heightMeasureSpec, 0);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE || child == mainIcon) {
                continue;
            }

            // Label views are not measured as children; each button measures its own tagged label
            // below.
            if (child instanceof FloatActionButtonLabel || child instanceof FloatActionContent) {
                continue;
            }

            // The main button and every visible mini button are measured and their heights are
            // added up.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            height += child.getMeasuredHeight();

            //if labels enabled - take them into account
            View label = (View) child.getTag(R.id.fab_label);
            if (label != null) {
                // Centers a narrower button in the widest column found so far; a 112 px column and
                // an 80 px button give an offset of 16.
                int offset = (maxChildWidth - child.getMeasuredWidth()) / 2;
                // The width already used reserves room for the button, its centering offset and
                // label margins, so the label gets what remains.
                measureChildWithMargins(label, widthMeasureSpec, offset + child.getMeasuredWidth() + labelStartMargin + labelOffset, heightMeasureSpec, 0);
                width = Math.max(width, child.getMeasuredWidth() + label.getMeasuredWidth() + offset);
                // A label taller than its button adds the difference to the total height.
                if (label.getMeasuredHeight() > child.getMeasuredHeight()) {
                    height += label.getMeasuredHeight() - child.getMeasuredHeight();
                }
            }
        }

        // With a 112 px widest button, a 212 px button-plus-label width, labelOffset 8, no padding
        // and shadowSize 8, the width is max(112, 220) + 16 = 236.
        width = Math.max(maxChildWidth, width + labelOffset) + getPaddingLeft() + getPaddingRight() + shadowSize * 2;

        //gaps between the buttons are added only when the menu is expanded
        height = expanded ? height + buttonGap * buttons.size() + getPaddingTop() + getPaddingBottom() + shadowSize * 2 : height + getPaddingTop() + getPaddingBottom() + shadowSize * 2;

        //add 3% to the height
        height += height * 0.03;

        // A MATCH_PARENT dimension takes its size from the measure spec; any other setting uses
        // the computed size.
        setMeasuredDimension(getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT ? getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec) : width,
                getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT ? getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec) : height
        );
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The result of the gesture detector decides whether the event is consumed.
        if (touchGestureEnabled) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

}
