/*
 * Static helpers for Android views: dp and pixel conversion, null-tolerant setters that skip work
 * when nothing would change, 500 ms slide and fade animations, soft keyboard show and hide,
 * switcher updates that skip repeated content, and theme attribute lookups. Several helpers hand
 * work to the small classes in this package: slideAwayThen ends with HideViewRunnable, animateIn
 * posts ShowViewRunnable, postShowKeyboard delays ShowKeyboardRunnable, and runAfterLayout
 * attaches RunOnceOnLayout. The switcher helpers keep the last shown resource id or text in the
 * view tag and compare against it to decide whether to change anything.
 */
package com.meldalio.rcslib.utils;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.meldalio.joyn.R;

public final class ViewUtils {

    /**
     * Divides by display density, unrounded; for example 48 px at density 2.0 gives 24.0 dp.
     */
    public static float pxToDp(Context context, @Px int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * The int cast truncates: 10.5 dp at density 1.5 is 15.75 px and is returned as 15.
     */
    public static int dpToPx(Context context, @Dimension(unit=Dimension.DP) float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the on-screen child when the position is visible, otherwise a fresh view from the
     * adapter with no convertView that is not attached to the list. Example: first visible 10 with
     * 5 children covers positions 10 to 14, so position 12 maps to child index 2.
     */
    public static View getListItemView(int positionOfItem, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        boolean isInVisibleRange = !(positionOfItem < firstListItemPosition || positionOfItem > lastListItemPosition);
        return isInVisibleRange
                ? listView.getChildAt(positionOfItem - firstListItemPosition)
                : listView.getAdapter().getView(positionOfItem, null, listView);
    }


    public static void resetTranslationX(View view) {
        if (view == null) {
            return;
        }

        // Returns early when already zero, so no setter call is made.
        if (view.getTranslationX() == 0f) {
            return;
        }

        view.setTranslationX(0f);
    }

    /**
     * Values outside 0 to 1 are not clamped to the bounds; a value such as 1.5 or -0.2 leaves
     * alpha as it was, as does a null view or an equal value.
     */
    public static void setAlphaClamped(View view, float value) {
        if (view == null) {
            return;
        }

        if (value < 0f) {
            return;
        }

        if (value > 1f) {
            return;
        }

        if (view.getAlpha() == value) {
            return;
        }

        view.setAlpha(value);
    }

    /**
     * Updates visibility of the view in case it is different from current one.
     *
     * @param view       View to update.
     * @param visibility New visibility of the view.
     */
    public static void setVisibilityIfChanged(View view, int visibility) {
        // A null view is a no-op.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void fadeIn(View view, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }

        // Null or fully opaque views return here, so the listener is not notified in those cases.
        if (view.getAlpha() == 1) {
            return;
        }

        view.animate().alpha(1f)
                .setDuration(500)
                .setListener(listener)
                .start();
    }

    /**
     * Hides the keyboard for the window the view belongs to, then moves focus to focusedView if
     * given; hideKeyboard passes null to skip the focus step.
     */
    public static void hideKeyboardAndFocus(View view, View focusedView) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (focusedView != null) {
            focusedView.requestFocus();
        }
    }

    /**
     * Starts from the hit rect in the parent's coordinates and adds each ancestor's left and top
     * plus its translation, truncated to int, while walking up. The walk stops after adding
     * targetAncestor's own offset, so the rect ends in the coordinates of targetAncestor's parent;
     * for example a hit rect at (5, 5) under an ancestor at left 10, top 20 becomes (15, 25).
     * targetAncestor must be an ancestor of targetView, or the walk passes the root, whose parent
     * is not a View.
     */
    public static void getRectRelativeTo(View targetView, View targetAncestor, Rect rect) {
        targetView.getHitRect(rect);
        do {
            targetView = (View) targetView.getParent();
            rect.offset((int) (targetView.getLeft() + targetView.getTranslationX()), (int) (targetView.getTop() + targetView.getTranslationY()));
        } while (targetView != targetAncestor);
    }

    /**
     * The action runs on the next global layout of target's tree; if no layout happens it never
     * runs.
     */
    public static void runAfterLayout(View target, Runnable action) {
        target.getViewTreeObserver().addOnGlobalLayoutListener(new RunOnceOnLayout(target, action));
    }

    public static void slideAway(View view, boolean top) {
        slideAwayThen(view, top, null);
    }

    /**
     * Slides up by the measured height when top is true, down otherwise, while fading out over 500
     * ms; at the end HideViewRunnable sets GONE and runs then. An unmeasured view has height 0 and
     * only fades.
     */
    public static void slideAwayThen(View v, boolean top, Runnable then) {
        if (v == null) {
            return;
        }
        v.animate()
                .setDuration(500)
                .translationY(top ? -1 * v.getMeasuredHeight() : 1 * v.getMeasuredHeight())
                .alpha(0f)
                .withEndAction(new HideViewRunnable(v, then));
    }

    public static void setSwitcherImage(ImageSwitcher switcher, int resId, boolean animate) {
        switcher.clearAnimation();

        // The tag holds the last resource id as an Integer, so the same id again is a no-op; the
        // tag must not be set to another type elsewhere, or the cast throws.
        if (switcher.getTag() == null || (int) switcher.getTag() != resId) {
            // Gives a zero-width child the other child's size before switching.
            equalizeSize(switcher.getCurrentView(), switcher.getNextView());
            // Without animation, or when the switcher is not shown, the image goes straight onto
            // the current child and no transition plays.
            if (animate && switcher.isShown()) {
                switcher.setImageResource(resId);
            } else {
                ((ImageView) switcher.getCurrentView()).setImageResource(resId);
            }
            switcher.setTag(resId);
        }
    }

    /**
     * Same scheme as setSwitcherImage with the text as the tag; a null text is reapplied on every
     * call because the tag then stays null.
     */
    public static void setSwitcherText(TextSwitcher switcher,
                                       String text, boolean animate) {
        switcher.clearAnimation();

        if (switcher.getTag() == null ||
                !TextUtils.equals((String) switcher.getTag(), text)) {
            equalizeSize(switcher.getCurrentView(), switcher.getNextView());
            if (animate && switcher.isShown()) {
                switcher.setText(text);
            } else {
                ((TextView) switcher.getCurrentView()).setText(text);
            }
            switcher.setTag(text);
        }
    }


    /**
     * Both this and isLandscape return false when the orientation is undefined.
     */
    public static boolean isPortrait(@NonNull Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Maps raw screen coordinates into layout coordinates: subtract the view's screen position and
     * total padding, add scroll. Example: raw (300, 500), view at (100, 400), padding 10 on both
     * sides, no scroll gives (190, 90). The layout turns y into a line and x into a character
     * offset, and a URLSpan covering that offset counts as a link.
     */
    public static boolean isUrlAt(TextView view, int rawX, int rawY) {
        CharSequence text = view.getText();
        if (text instanceof Spannable) {
            Spannable buffer = (Spannable) text;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int relX = rawX - location[0];
            int relY = rawY - location[1];
            relX -= view.getTotalPaddingLeft();
            relY -= view.getTotalPaddingTop();
            relX += view.getScrollX();
            relY += view.getScrollY();

            Layout layout = view.getLayout();
            int line = layout.getLineForVertical(relY);
            int offset = layout.getOffsetForHorizontal(line, relX);

            // An offset equal to the text length means a point past the last character, which is
            // not treated as a link.
            if (offset == buffer.length()) {
                return false;
            }
            URLSpan[] link = buffer.getSpans(offset, offset, URLSpan.class);
            if (link.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the raw data of the resolved value, which is a color only when the attribute
     * resolves to a color literal.
     */
    @ColorInt
    public static int resolveThemeAttr(Context context, @AttrRes int attrRes) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrRes, typedValue, true);
        return typedValue.data;
    }

    /**
     * Unlike resetTranslationX, sets zero without checking the current value.
     */
    public static void resetTranslationY(View mModalView) {
        if (mModalView != null) {
            mModalView.setTranslationY(0);
        }
    }


    /**
     * Only a zero-width view is changed, laid out at the origin with the other's width and height;
     * if both are zero the first gets a 0 by 0 layout, and if neither is, nothing changes.
     */
    private static void equalizeSize(View view1, View view2) {
        if (view1.getWidth() == 0) {
            view1.layout(0, 0, view2.getWidth(), view2.getHeight());
        } else if (view2.getWidth() == 0) {
            view2.layout(0, 0, view1.getWidth(), view1.getHeight());
        }
    }

    public static boolean isLandscape(@NonNull Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Width in pixels from Display.getSize, which can leave out system decorations such as a
     * navigation bar.
     */
    public static int getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Posted on the view's message queue with a 100 ms delay, not run at once.
     */
    public static void postShowKeyboard(View view) {
        view.postDelayed(new ShowKeyboardRunnable(view), 100);
    }

    /**
     * Returns the TypedValue, not a pixel size; null only when resolving throws, while an
     * unresolved attribute still returns the empty TypedValue.
     */
    @Nullable
    public static TypedValue getActionBarSize(Context ctx) {
        TypedValue typedValue = null;
        try {
            typedValue = new TypedValue();
            ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
            return typedValue;
        } catch (Exception e) {
            return null;
        }
    }

    public static void hideKeyboard(View view) {
        hideKeyboardAndFocus(view, null);
    }

    /**
     * Reads the boolean theme attribute, false when the theme does not set it; the TypedArray is
     * recycled after reading.
     */
    public static boolean isDarkTheme(Context ctx) {
        TypedArray typedArray = ctx.getTheme().obtainStyledAttributes(new int[]{R.attr.isCustomDarkTheme});
        boolean isCustomDarkTheme = typedArray.getBoolean(0, false);
        typedArray.recycle();
        return isCustomDarkTheme;
    }

    /**
     * Makes the view visible but transparent, then posts ShowViewRunnable so the slide-in runs
     * later on the UI thread.
     */
    public static void animateIn(View view) {
        if (view == null)
            return;
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.post(new ShowViewRunnable(view));
    }

    /**
     * Uses the resolved resourceId, so the theme attribute must point to a color or
     * color-state-list resource rather than a literal color.
     */
    public static ColorStateList getSecondaryTextColors(Context ctx) {
        TypedValue typedValue = new TypedValue();
        ctx.getTheme().resolveAttribute(R.attr.customListTextSecondaryColor, typedValue, true);
        return ContextCompat.getColorStateList(ctx, typedValue.resourceId);
    }

    /**
     * Clears filters one level deep: the view itself if it is an ImageView, or the direct
     * ImageView children of a ViewGroup, not grandchildren.
     */
    public static void clearColorFilter(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) view);
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ImageView) {
                    ((ImageView) childAt).setColorFilter(null);
                }
            }
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(null);
        }
    }
}
