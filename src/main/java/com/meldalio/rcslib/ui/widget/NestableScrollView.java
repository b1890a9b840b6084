/*
 * A ScrollView that never intercepts touches, so its children get them, and that stretches one
 * nested view, chosen by the nested_scroll_view attribute, to fill the height the other content
 * leaves free. readAttributes stores that view's id. onMeasure acts only once the content is
 * taller than the scroll view: it sums the heights of the content layout's other direct children
 * and sets the nested view's layout height to what is left. That height never goes below the
 * height of the first item inside the nested view's first child. With no id set (0), nothing is
 * resized.
 */
package com.meldalio.rcslib.ui.widget;

import com.meldalio.rcslib.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

@SuppressWarnings("unused")
public class NestableScrollView extends ScrollView {

    /**
     * Resource id of the view to stretch; 0 means none, which is also what the one-argument
     * constructor leaves.
     */
    private int nestedViewId;

    public NestableScrollView(Context context) {
        super(context);
    }

    public NestableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NestableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NestableScrollView);
        this.nestedViewId = typedArray.getResourceId(R.styleable.NestableScrollView_nested_scroll_view, 0);
        typedArray.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning false means this view never takes a gesture away from its children, so the
        // nested view keeps receiving its touch events.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //only adjust when the content is taller than the scroll view
        int childHeight = this.getChildAt(0).getHeight();
        // Heights come from the last layout pass; e.g. an 800 px view with 1200 px content and 16
        // px top and bottom padding needs expanding, since 800 < 1232.
        boolean needToExpand = this.getHeight() < childHeight + this.getPaddingTop() + this.getPaddingBottom();
        if (needToExpand && this.nestedViewId != 0) {
            //the layout containing the nested view
            ViewGroup parent = (ViewGroup) this.getChildAt(0);

            //calculate the height used by other children of the parent layout
            int otherChildrenHeight = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // Only direct children of the content layout are summed, and the nested view is
                // left out by matching its id.
                if (child.getId() != this.nestedViewId) {
                    otherChildrenHeight += child.getHeight();
                }
            }

            //the min height is the height of the first child of the nested view's content
            ViewGroup nestedViewPager = (ViewGroup) this.findViewById(nestedViewId);
            int minViewPagerHeight = 0;
            // A minimum height is taken only when the nested view's first child is a ViewGroup
            // with at least one child; otherwise it stays 0 and the remaining height always wins.
            if (nestedViewPager.getChildAt(0) instanceof ViewGroup &&
                    ((ViewGroup) nestedViewPager.getChildAt(0)).getChildCount() > 0) {
                View child = ((ViewGroup) nestedViewPager.getChildAt(0)).getChildAt(0);
                minViewPagerHeight =
                        child.getMeasuredHeight() +
                                child.getPaddingTop() +
                                child.getPaddingBottom();
            }

            // Example: view height 800 and other children 300 gives 500; if the minimum is 600,
            // the nested view gets 600 instead.
            int newHeight = this.getHeight() - otherChildrenHeight;
            //let the nested view fill the remaining height
            ViewGroup.LayoutParams viewPagerlayoutParams = nestedViewPager.getLayoutParams();
            viewPagerlayoutParams.height = Math.max(newHeight, minViewPagerHeight);
            // setLayoutParams requests a new layout, so the changed height takes effect in a
            // following pass.
            nestedViewPager.setLayoutParams(viewPagerlayoutParams);
        }

    }
}
