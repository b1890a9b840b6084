/*
 * A swipe-dismissable card on map screens that shows a title, subtitle, timestamp and icon, and
 * fades in or out over 500 ms. The showInfo variants and showUpdating fill the card through
 * setContent, set whether it can be swiped right, and then call show. hide fades it out and sets
 * it to GONE when the fade ends. While mCanBeDisplayed is false, every visibility change is forced
 * to GONE and show does nothing. The child views are looked up in initView, so the content methods
 * rely on it having run.
 */
package com.meldalio.joyn.location.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.widget.SwipeDismissView;
import com.meldalio.rcslib.utils.StringUtils2;

/**
 * Info box which is shown on map screens.
 */
public class MapInfoBox extends SwipeDismissView {

    /**
     * Used for both the fade-in and the fade-out.
     */
    private static final int FADE_TIME = 500; // ms

    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mTimestampView;
    private ImageView mIconView;

    private String mContentId;
    private boolean mCanBeDisplayed = true;

    /**
     * Built once from an HTML string resource in initView and reused by showUpdating.
     */
    private CharSequence mUpdatingText;

    public MapInfoBox(Context context) {
        super(context);
    }

    public MapInfoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each part is hidden when it is blank (or, for the icon, when it is 0), so the layout
     * collapses around the parts that are missing. Both the listener and the content id are
     * replaced, and null clears them.
     */
    private void setContent(CharSequence title, CharSequence subtitle, String timestamp, int icon,
                            View.OnClickListener clickActionListener, String contentId) {
        if (!StringUtils2.isBlank(title)) {
            mTitleView.setText(title);
            mTitleView.setVisibility(VISIBLE);
        } else {
            mTitleView.setVisibility(GONE);
        }

        if (!StringUtils2.isBlank(subtitle)) {
            mSubtitleView.setText(subtitle);
            mSubtitleView.setVisibility(VISIBLE);
        } else {
            mSubtitleView.setVisibility(GONE);
        }

        if (!StringUtils2.isBlank(timestamp)) {
            mTimestampView.setText(timestamp);
            mTimestampView.setVisibility(VISIBLE);
        } else {
            mTimestampView.setVisibility(GONE);
        }

        if (icon != 0) {
            mIconView.setImageResource(icon);
            mIconView.setVisibility(VISIBLE);
        } else {
            mIconView.setVisibility(GONE);
        }

        // Stored in the field inherited from SwipeDismissView.
        this.clickActionListener = clickActionListener;
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.shared_map_info_box;
    }

    public void hide() {
        animate()
                .alpha(0)
                .setDuration(FADE_TIME)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Goes through the overridden setVisibility, so it is still subject to
                        // mCanBeDisplayed.
                        setVisibility(GONE);
                    }
                });
    }

    @Override
    protected void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);

        mTitleView = (TextView) findViewById(R.id.location_share_info_box_title);
        mSubtitleView = (TextView) findViewById(R.id.location_share_info_box_subtitle);
        mTimestampView = (TextView) findViewById(R.id.location_share_info_box_timestamp);
        mIconView = (ImageView) findViewById(R.id.location_share_info_box_icon);

        mUpdatingText = Html.fromHtml(context.getString(R.string.location_header_sub_text_updating));
    }

    public boolean isCanBeDisplayed() {
        return mCanBeDisplayed;
    }

    public void setCanBeDisplayed(boolean canBeDisplayed) {
        mCanBeDisplayed = canBeDisplayed;
    }

    @Override
    public void setVisibility(int visibility) {

        if (!mCanBeDisplayed) {
            // Overriding here covers every caller, including hide and the base class.
            visibility = GONE;
        }

        super.setVisibility(visibility);
    }

    public void show() {
        if (mCanBeDisplayed) {
            // A swipe may have moved the card sideways before it was dismissed.
            setTranslationX(0); // reset in case of previous animation
            setVisibility(VISIBLE);
            animate()
                    .alpha(1)
                    .setDuration(FADE_TIME)
                    .setListener(null);
        }
    }

    public void showInfo(String title, String address) {
        setContent(title, address, null, 0, null, null);
        // The plain and updating variants turn off swiping right; only the full variant with a
        // click action turns it on.
        isSupportSwipeRight = false;
        show();
    }

    public void showInfo(String title, String address, String timestamp, int icon,
                         View.OnClickListener clickActionListener, String contentId) {
        setContent(title, address, timestamp, icon, clickActionListener, contentId);
        isSupportSwipeRight = true;
        show();
    }

    public void showUpdating() {
        setContent(mUpdatingText, null, null, 0, null, null);
        isSupportSwipeRight = false;
        show();
    }
}
