/*
 * Vertical menu of pre-call options, where each option becomes a generated row whose view id and
 * selected flag are the only record of the selection. toggleOption flips a row and either reports
 * it to the OptionListener or, on the first selection or the last deselection, tells the
 * StateCallbacks and runs animateOptions, which animates every row between full width and
 * optionSize. areOptionsSelected and isPanelEnabled clear selections from outside and collapse
 * once none remain. An expand stores slideDistance, which the next collapse reuses.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.precall.ui.OptionListener;
import com.meldalio.joyn.calls.precall.ui.OptionsPanel;
import com.meldalio.joyn.calls.precall.ui.PreCallOption;
import com.meldalio.joyn.calls.precall.ui.StateCallbacks;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PreCallMenuView extends LinearLayout implements OptionsPanel {

    /**
     * Hold the resource ids that initView resolves from theme attributes, not the attribute ids;
     * used as a background resource and as color state lists.
     */
    private int foregroundColorAttr;
    private int backgroundColorAttr;

    private OptionListener optionListener;
    StateCallbacks visibilityListener;

    /**
     * Pixel sizes from initView's dp conversions: 10 dp row gap, 8 dp icon padding and a 40 dp
     * square icon.
     */
    private int optionSpacing;
    private int iconPadding;
    private int optionSize;

    /**
     * slideDistance is set on each expand to the menu's measured width minus optionSize and is
     * where the next collapse starts; translationOffset, 0 from initView, is the far end of the
     * icon translation animators.
     */
    private int slideDistance;
    private int translationOffset;

    public PreCallMenuView(Context context) {
        super(context);
        initView();
    }

    public PreCallMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PreCallMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public final void setOptionListener(OptionListener optionSelectionListener) {
        this.optionListener = optionSelectionListener;
    }

    public final void setVisibilityListener(StateCallbacks visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Appends one row per option without removing existing rows, so a second call or a repeated
     * option yields rows sharing an id, which toggleOption flips together while notifyOptionTapped
     * stops at the first.
     */
    @Override
    public final void selectOptions(PreCallOption... options) {
        for (PreCallOption option : options) {
            LinearLayout menuItem = new LinearLayout(getContext());
            menuItem.setId(option.getViewId());
            menuItem.setBackgroundResource(backgroundColorAttr);
            LayoutParams menuItemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            menuItemParams.setMargins(0, 0, 0, optionSpacing);
            menuItem.setLayoutParams(menuItemParams);
            menuItem.setGravity(Gravity.CENTER);
            menuItem.setOnClickListener(new MenuItemClickListener(this, option));

            LinearLayout iconContainer = new LinearLayout(getContext());
            // Icon container and label each take width 0 and weight 1, so they split the row in
            // half; END gravity puts the icon, then a 25 dp space, against the middle.
            iconContainer.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
            iconContainer.setGravity(Gravity.END);

            AppCompatImageView imageView = new AppCompatImageView(getContext());
            // The "icon" tag is how IconFadeInListener and IconHideListener later find this view
            // inside the row.
            imageView.setTag("icon");
            imageView.setId(View.NO_ID);

            Drawable icon = ContextCompat.getDrawable(getContext(), option.getIconRes());
            DrawableCompat.setTintList(icon, ContextCompat.getColorStateList(getContext(), foregroundColorAttr));
            imageView.setImageDrawable(icon);
            imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            imageView.setLayoutParams(new LayoutParams(optionSize, optionSize));

            Space space = new Space(getContext());
            space.setLayoutParams(new LayoutParams(ViewUtils.dpToPx(getContext(), 25.0f), LayoutParams.WRAP_CONTENT));
            space.setTag("space");

            iconContainer.addView(imageView);
            iconContainer.addView(space);

            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
            textView.setText(option.getLabelRes());
            textView.setTag("text");
            textView.setTextColor(ContextCompat.getColorStateList(getContext(), foregroundColorAttr));

            menuItem.addView(iconContainer);
            menuItem.addView(textView);

            addView(menuItem);
        }
    }

    /**
     * Clears every current selection by gathering the selected rows' options and passing them to
     * areOptionsSelected, which deselects them and collapses; returns true if anything was
     * selected, otherwise false with nothing changed.
     */
    @Override
    public final boolean isPanelEnabled() {
        if (countSelected() > 0) {
            List<PreCallOption> menuOptions = new ArrayList<>();
            for (int i = 0; i < getChildCount(); ++i) {
                if (getChildAt(i).isSelected()) {
                    menuOptions.add(PreCallOption.fromViewId(getChildAt(i).getId()));
                }
            }

            return areOptionsSelected(menuOptions.toArray(new PreCallOption[menuOptions.size()]));
        }

        return false;
    }

    /**
     * Deselects each row whose id matches a given option, selected or not, without telling the
     * OptionListener. Returns true whenever any row was selected on entry, even if none matched;
     * with nothing selected it returns false and does nothing.
     */
    @Override
    public final boolean areOptionsSelected(PreCallOption... options) {
        if (countSelected() > 0) {
            for (int i = 0; i < getChildCount(); ++i) {
                for (PreCallOption option : options) {
                    if (option.getViewId() == getChildAt(i).getId()) {
                        getChildAt(i).setSelected(false);
                        break;
                    }
                }
            }

            // A partial clear keeps the menu expanded; only an empty selection triggers onReset
            // and the collapse.
            if (countSelected() == 0) {
                if (visibilityListener != null) {
                    visibilityListener.onReset();
                }

                animateOptions(false, new EmptyAnimationEndListener(this));

            }

            return true;
        }

        return false;
    }

    /**
     * Disabling first clears the selection, collapsing through isPanelEnabled, then dims every row
     * to 0.2 alpha; enabling restores alpha 1 but not the cleared selection.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            isPanelEnabled();
        }
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).setEnabled(enabled);
            getChildAt(i).setAlpha(enabled ? 1.0f : 0.2f);
        }
    }

    /**
     * Shared by all three constructors: converts dp sizes for the current density, resolves both
     * color attributes from the theme and stacks rows vertically.
     */
    private void initView() {
        optionSpacing = ViewUtils.dpToPx(this.getContext(), 10.0f);
        iconPadding = ViewUtils.dpToPx(this.getContext(), 8.0f);
        optionSize = ViewUtils.dpToPx(this.getContext(), 40.0f);

        slideDistance = 0;
        translationOffset = 0;

        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = getContext().getTheme();
        theme.resolveAttribute(R.attr.customPreCallMenuOptionBackgroundColor, typedValue, true);
        backgroundColorAttr = typedValue.resourceId;

        theme.resolveAttribute(R.attr.customPreCallMenuOptionForegroundColor, typedValue, true);
        foregroundColorAttr = typedValue.resourceId;

        setClipToPadding(false);
        setOrientation(LinearLayout.VERTICAL);

        // Layout preview only: fills the menu with four sample options.
        if (isInEditMode()) {
            selectOptions(PreCallOption.URGENT, PreCallOption.SUBJECT, PreCallOption.PICTURE, PreCallOption.LOCATION);
        }
    }

    /**
     * Puts every row's animators into one AnimatorSet, and the caller's listener receives its end.
     * With no rows nothing is built, the set never starts and that listener is never called.
     */
    private void animateOptions(final boolean expand, AnimatorListenerAdapter animatorListener) {
        final List<Animator> animatorList = new ArrayList<>();

        int childCount = getChildCount();

        if (expand) {
            // Example: a menu measured at 300 px with optionSize 120 px (40 dp at density 3) gives
            // slideDistance 180, so each row's translation runs from 0 to 180.
            slideDistance = getMeasuredWidth() - optionSize;

            for (int i = 0; i < childCount; ++i) {
                View option = getChildAt(i);

                ValueAnimator heightAnimator = ValueAnimator.ofInt(option.getMeasuredWidth(), optionSize);
                heightAnimator.addListener(new MenuItemHideStartListener(this, option));
                heightAnimator.addUpdateListener(new CardWidthUpdateListener(this, option));
                // Rows start 30 ms apart from the top; with four rows, width and translation start
                // at 0, 30, 60 and 90 ms.
                heightAnimator.setStartDelay(i * 30);
                animatorList.add(heightAnimator);

                ValueAnimator translationAnimator = ValueAnimator.ofFloat(0.0f, slideDistance);
                translationAnimator.addUpdateListener(new CardTranslationUpdateListener(this, option));

                translationAnimator.setStartDelay(i * 30);
                animatorList.add(translationAnimator);


                ValueAnimator fadeAnimation = ValueAnimator.ofFloat(0.0f, translationOffset);
                fadeAnimation.addListener(new IconFadeInListener(this, option));
                fadeAnimation.addUpdateListener(new ExpandTranslationListener(this, option));
                // Icon animators wait childCount/2 extra steps, so with four rows they start at
                // 60, 90, 120 and 150 ms, and IconFadeInListener shows each icon at its end.
                fadeAnimation.setStartDelay((i + childCount/2) * 30);

                animatorList.add(fadeAnimation);
            }
        } else {
            // Collapse walks rows bottom-up; with four rows the icon animators start at 0, 30, 60
            // and 90 ms for rows 3 down to 0.
            for (int i = childCount - 1; i >= 0; --i) {
                View option = getChildAt(i);

                ValueAnimator fadeAnimation = ValueAnimator.ofFloat(translationOffset, 0.0f);
                fadeAnimation.addListener(new IconHideListener(this, option));
                fadeAnimation.addUpdateListener(new CollapseTranslationListener(this, option));
                fadeAnimation.setStartDelay((childCount - 1 - i) * 30);
                animatorList.add(fadeAnimation);

                // Width returns to the menu's inner width (measured width minus horizontal
                // padding) after ((childCount-1)*2 - i)*30 ms: with four rows, 90 ms for row 3 up
                // to 180 ms for row 0.
                ValueAnimator heightAnimator = ValueAnimator.ofInt(option.getMeasuredWidth(), getMeasuredWidth()
                                - getPaddingLeft() - getPaddingRight());
                heightAnimator.addListener(new MenuItemRevealListener(this, option));
                heightAnimator.addUpdateListener(new MenuItemWidthUpdateListener(this, option));
                heightAnimator.setStartDelay(((childCount - 1) * 2 - i) * 30);

                animatorList.add(heightAnimator);

                // Starts from the slideDistance stored by the last expand, with the same delay as
                // the width animator.
                ValueAnimator translationAnimator = ValueAnimator.ofFloat(slideDistance, 0.0f);
                translationAnimator.addUpdateListener(new MenuItemTranslationUpdateListener(this, option));
                translationAnimator.setStartDelay(((childCount - 1) * 2 - i) * 30);
                animatorList.add(translationAnimator);
            }
        }

        if (!animatorList.isEmpty()) {
            AnimatorSet animatorSet = new AnimatorSet();
            // setDuration gives every child 250 ms while keeping its start delay, so a pass lasts
            // up to the largest delay plus 250 ms.
            animatorSet.setDuration(250);
            animatorSet.playTogether(animatorList.toArray(new ValueAnimator[animatorList.size()]));
            animatorSet.addListener(animatorListener);
            animatorSet.start();
        }
    }

    /**
     * Full scan on each call; toggleOption runs it before and after every flip.
     */
    final int countSelected() {
        int count = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            if (getChildAt(i).isSelected()) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Reports the first row with this id as selected or unselected by its current flag, so it must
     * run after the flip; with no listener or no matching row nothing happens.
     */
    private void notifyOptionTapped(int optionViewId) {
        for (int i = 0; i < getChildCount(); ++i) {
            if (getChildAt(i).getId() == optionViewId) {
                if (optionListener != null) {
                    if (getChildAt(i).isSelected()) {
                        optionListener.onOptionSelected(PreCallOption.fromViewId(optionViewId));
                    } else {
                        optionListener.onOptionUnselected(PreCallOption.fromViewId(optionViewId));
                    }
                }
                break;
            }
        }
    }

    /**
     * Flips the selected state of the row with this id. Taps that leave some selected both before
     * and after only notify; the others animate and pass the direction and id to
     * MenuStateEndListener.
     */
    static void toggleOption(PreCallMenuView view, int optionViewId) {
        int selectedBefore = view.countSelected();
        boolean expand = false;
        for (int i = 0; i < view.getChildCount(); ++i) {
            View option = view.getChildAt(i);
            // No break: every row with this id flips, so duplicate rows toggle together.
            if (option.getId() == optionViewId) {
                option.setSelected(!option.isSelected());
            }
        }
        int selectedAfter = view.countSelected();

        // the menu only animates on the first selection or the last deselection
        if (selectedBefore != 0 && selectedAfter != 0) {
            view.notifyOptionTapped(optionViewId);
            return;
        }
        // An id that matches no row while nothing is selected leaves both counts at 0 and still
        // takes the onReset and collapse path.
        if (selectedAfter > selectedBefore) {
            expand = true;
        }
        if (view.visibilityListener != null) {
            if (expand) {
                view.visibilityListener.onAttach();
            } else {
                view.visibilityListener.onReset();
            }
        }
        view.animateOptions(expand, new MenuStateEndListener(view, expand, optionViewId));
    }

    /**
     * Only true is forwarded, as onDetach; false does nothing.
     */
    static void notifyExpanded(PreCallMenuView view, boolean expanded) {
        if (view.visibilityListener != null && expanded) {
            view.visibilityListener.onDetach();
        }
    }

    /**
     * Static entry point that lets other classes in this package reach the private
     * notifyOptionTapped.
     */
    static void dispatchOptionTapped(PreCallMenuView view, int optionViewId) {
        view.notifyOptionTapped(optionViewId);
    }
}
