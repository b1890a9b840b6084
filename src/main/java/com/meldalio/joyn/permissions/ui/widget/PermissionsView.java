/*
 * Builds a vertical permission prompt from an icon, a message and an allow button, which are
 * inflated from a layout into the view itself. Every constructor passes its attributes to
 * applyAttributes. That method inflates the layout, binds the three child views through
 * ButterKnife, then overrides their image, text, styles and spacing from XML attributes. A click
 * on the allow button reaches onAllowClick through the binding class and is passed on to whichever
 * AllowListener was set last.
 */
package com.meldalio.joyn.permissions.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldalio.joyn.R;

public class PermissionsView extends LinearLayout {

    private AllowListener allowListener;

    /**
     * These are package-private so the binding class can assign them during bind. They are null
     * before bind and after unbind.
     */
    @BindView(R.id.permissions_icon) ImageView icon;
    @BindView(R.id.permissions_text) TextView text;
    @BindView(R.id.permissions_allow) TextView btnAllow;

    public PermissionsView(Context context) {
        super(context);
        applyAttributes(null, 0);
    }

    public PermissionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public PermissionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
    }

    @TargetApi(21)
    public PermissionsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs, defStyleAttr);
    }

    @TargetApi(23)
    private void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        // Vertical orientation stacks the inflated icon, text and button from top to bottom.
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Passing this as the root attaches the layout's children to this view, so they receive
        // LinearLayout params, which the margin casts below rely on.
        inflate(getContext(), R.layout.view_permissions_info, this);

        // This must come after inflation, because binding looks up the three ids inside this view
        // and fails if they are not there yet.
        ButterKnife.bind(this,this);

        // Numeric indexes are positions in R.styleable.PermissionsView: 0 gravity, 1-2
        // button, 3-6 icon and margin, 7-8 text. Reordering that array silently rewires them.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PermissionsView, defStyleAttr, 0);
        // Gravity is always read and falls back to CENTER_HORIZONTAL when the attribute is absent.
        setGravity(a.getInteger(0, Gravity.CENTER_HORIZONTAL));
        // Each optional attribute is applied only when present, so an unset attribute leaves the
        // inflated layout's own value in place.
        if (a.hasValue(3)) {
            icon.setImageResource(a.getResourceId(3, R.drawable.ic_header_logo));
        }
        if (a.hasValue(4)) {
            icon.setBackgroundResource(a.getResourceId(4, R.drawable.bg_permissions_icon));
        }
        if (a.hasValue(5)) {
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            // Width and height get the same pixel size, which keeps the icon square. For example,
            // a value of 48dp on a 2x screen makes it 96 by 96 pixels.
            params.width = params.height = a.getDimensionPixelSize(5, getResources().getDimensionPixelSize(R.dimen.permissions_view_icon_size));
        }
        if (a.hasValue(7)) {
            text.setText(a.getString(7));
        }
        if (a.hasValue(8)) {
            TextViewCompat.setTextAppearance(text, a.getResourceId(8, R.style.TextAppearance_CustomTheme_Title));
        }
        if (a.hasValue(1)) {
            btnAllow.setText(a.getString(1));
        }
        if (a.hasValue(2)) {
            TextViewCompat.setTextAppearance(btnAllow, a.getResourceId(2, R.style.TextAppearance_CustomTheme_Title));
        }
        // One top margin is given to all three children so they are spaced evenly. The casts hold
        // because inflation made them children of this LinearLayout.
        if (a.hasValue(6)) {
            int marginTop = a.getDimensionPixelSize(6, getResources().getDimensionPixelSize(R.dimen.permissions_margin_top));
            ((LayoutParams) icon.getLayoutParams()).topMargin = marginTop;
            ((LayoutParams) text.getLayoutParams()).topMargin = marginTop;
            ((LayoutParams) btnAllow.getLayoutParams()).topMargin = marginTop;
        }

        // Returns the TypedArray to the system, after which it must not be read.
        a.recycle();
    }

    /**
     * Only one listener is kept. A new call replaces the previous one, and passing null turns
     * clicks into no-ops.
     */
    public final void setAllowListener(AllowListener allowListener) {
        this.allowListener = allowListener;
    }

    @OnClick(R.id.permissions_allow)
    public void onAllowClick() {
        // Clicks that arrive before any listener is set are dropped silently.
        if (allowListener != null) {
            allowListener.onAllow();
        }
    }

    public interface AllowListener {
        void onAllow();
    }
}
