/*
 * A Toolbar whose title area is an inflated layout holding emoticon-capable title and subtitle
 * views, with room for one custom view after them. The Toolbar super constructor can set the
 * title, subtitle or colors before these views exist. The overrides therefore keep such values in
 * fields, and the constructor applies them after inflation. AutofitHelper fits the title to one
 * line unless the title contains image spans. Root-layout clicks pass through
 * ToolBarClickListener, and setBackVisible takes the navigation icon off the toolbar and puts it
 * back.
 */
package com.meldalio.joyn.common.ui.widget.actionbar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;
import com.meldalio.rcslib.utils.SpanUtils;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

public class CustomToolBar extends Toolbar {

    private LinearLayout rootLayout;

    private EmoticonTextView titleView;

    private EmoticonTextView subtitleView;

    /**
     * Null until a title color is set; it keeps a color that arrives before titleView exists.
     */
    private Integer titleColor;

    private Integer subtitleColor;

    // Title and subtitle set by the Toolbar super constructor, applied once the views exist.
    private CharSequence pendingTitle;

    private CharSequence pendingSubtitle;

    /**
     * Still null while the super constructor runs, so setTitle also checks it before using it.
     */
    private me.grantland.widget.AutofitHelper titleResizer;

    /**
     * The back (navigation) icon while it is hidden by setBackVisible, so it can be shown again.
     */
    private Drawable hiddenBackIcon;

    public CustomToolBar(Context context) {
        this(context, null);
    }

    public CustomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CustomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this toolbar as root attaches the layout and returns the toolbar itself,
        // so findViewById then locates the root LinearLayout.
        rootLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.ab_custom_toolbar_content, this).findViewById(R.id.ll_root);
        titleView = (EmoticonTextView) rootLayout.findViewById(R.id.ab_custom_view_title);
        subtitleView = (EmoticonTextView) rootLayout.findViewById(R.id.ab_custom_view_subtitle);
        // These fields have no initializers, so values written by overrides during super() are
        // still in place here.
        if (titleColor != null) {
            titleView.setTextColor(titleColor);
        }
        if (subtitleColor != null) {
            subtitleView.setTextColor(subtitleColor);
        }
        // auto-fit the title text to the toolbar
        titleResizer = me.grantland.widget.AutofitHelper.create(titleView).setMinTextSize(2, 16.0F).setMaxLines(1).setEnabled(true);
        // The views and the resizer now exist, so these calls display the text instead of storing
        // it again.
        if (pendingTitle != null) {
            setTitle(pendingTitle);
        }
        if (pendingSubtitle != null) {
            setSubtitle(pendingSubtitle);
        }
    }

    public final void setRootClickListener(final View.OnClickListener clickListener) {
        // The wrapper drops clicks while an action view is expanded.
        rootLayout.setOnClickListener(new ToolBarClickListener(this, clickListener));
    }

    public final void setRootClickable(boolean clickable) {
        rootLayout.setClickable(clickable);
    }

    public final void setCustomView(View customView) {
        // Children 0 and 1 are taken to be the title and subtitle, and anything after them is an
        // earlier custom view. For example, with 4 children removeViews(2, 2) runs before the new
        // view is added.
        int childCount = rootLayout.getChildCount();
        if (childCount > 2) {
            rootLayout.removeViews(2, childCount - 2);
        }
        // Title and subtitle are hidden even when customView is null. A later non-blank setTitle
        // or setSubtitle makes them visible again.
        ViewUtils.setVisibilityIfChanged(titleView, GONE);
        ViewUtils.setVisibilityIfChanged(subtitleView, GONE);
        if (customView != null) {
            rootLayout.addView(customView);
        }
    }

    public final void resetTitle() {
        if (titleView != null) {
            // The null check covers a call made before the constructor has found the views.
            titleView.disableEmoticons();
        }
    }

    public final void resetSubtitle() {
        if (subtitleView != null) {
            subtitleView.disableEmoticons();
        }
    }

    /**
     * Hides the back button by taking its icon off the toolbar, or puts the kept icon back. The
     * button keeps its click listener in between.
     */
    public final void setBackVisible(boolean visible) {
        // Hiding again while already hidden does not overwrite hiddenBackIcon, because the icon is
        // null by then. Showing restores the kept icon only if no other icon was set in the
        // meantime.
        Drawable backIcon = getNavigationIcon();
        if (visible) {
            if (backIcon == null && hiddenBackIcon != null) {
                setNavigationIcon(hiddenBackIcon);
                hiddenBackIcon = null;
            }
        } else if (backIcon != null) {
            hiddenBackIcon = backIcon;
            setNavigationIcon(null);
        }
    }

    /**
     * Shows the subtitle view again, e.g. after setCustomView hid it.
     */
    public final void showSubtitle() {
        ViewUtils.setVisibilityIfChanged(subtitleView, VISIBLE);
    }

    public final void makeTitleItalic() {
        titleView.setTypeface(titleView.getTypeface(), Typeface.ITALIC);
    }

    public final void setSubtitleIcon(@DrawableRes int drawableRes) {
        // Puts the drawable at the start (left) of the subtitle; 0 means no drawable on the other
        // sides.
        subtitleView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    @Override
    public void setSubtitle(@StringRes int resId) {
        setSubtitle(getContext().getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        // Null only while the super constructor runs. The constructor applies the stored subtitle
        // later.
        if (subtitleView == null) {
            pendingSubtitle = subtitle;
            return;
        }
        // A blank subtitle hides the view but leaves its old text in it.
        if (StringUtils2.isBlank(subtitle)) {
            ViewUtils.setVisibilityIfChanged(subtitleView, View.GONE);
        } else {
            subtitleView.setText(subtitle);
            ViewUtils.setVisibilityIfChanged(subtitleView, View.VISIBLE);
        }
    }

    @Override
    public void setSubtitleTextColor(int color) {
        // Stored so that a color set during super() is applied once subtitleView exists.
        subtitleColor = color;
        if (subtitleView != null) {
            subtitleView.setTextColor(color);
        }
    }

    @Override
    public void setTitle(@StringRes int resId) {
        setTitle(getContext().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Either one missing means construction is unfinished, so the title is stored until the
        // constructor applies it.
        if (titleView == null || titleResizer == null) {
            pendingTitle = title;
            return;
        }
        // A blank title hides the view and keeps its previous text.
        if (StringUtils2.isBlank(title)) {
            ViewUtils.setVisibilityIfChanged(this.titleView, GONE);
        } else {
            titleView.setText(title);
            // auto-fit only while the title holds no image spans
            titleResizer.setEnabled(!SpanUtils.containsImageSpan(titleView.getText()));
            ViewUtils.setVisibilityIfChanged(this.titleView, VISIBLE);
        }
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        // Stored for the same reason as subtitleColor. The constructor reapplies it after
        // inflation.
        titleColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }
}
