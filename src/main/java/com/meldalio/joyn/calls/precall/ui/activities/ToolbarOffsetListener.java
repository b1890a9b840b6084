/*
 * Cross-fades the contact header into the toolbar as the app bar collapses. When fully collapsed,
 * it hides the header text and copies the name and last-active text into the toolbar title and
 * subtitle. At any other offset it fades the header views by the scroll ratio and clears the
 * toolbar text.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.StringUtils2;

final class ToolbarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    private final PreCallActivity activity;

    ToolbarOffsetListener(PreCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalScroll = appBarLayout.getTotalScrollRange();
        // verticalOffset runs from 0 when expanded to minus the scroll range when collapsed, so
        // the ratio goes from 0 to 1. A zero range always takes the collapsed branch, so the
        // division by zero there is never used.
        float ratioScroll = (float) Math.abs(verticalOffset) / totalScroll;
        if (Math.abs(verticalOffset) == totalScroll) {
            activity.textContainer.setAlpha(0f);
            // Title and subtitle are set only when they change: setting one lays the app bar out
            // again, and each layout reports the offset again.
            if (!TextUtils.equals(activity.toolbar.getTitle(), activity.displayNameView.getText())) {
                activity.toolbar.setTitle(activity.displayNameView.getText());
            }
            if (!StringUtils2.isBlank(activity.lastActiveView.getText())
                    && !TextUtils.equals(activity.toolbar.getSubtitle(), activity.lastActiveView.getText())) {
                activity.toolbar.setSubtitle(activity.lastActiveView.getText());
            }
        } else {
            // The name and photo fade twice as fast as the text container. At ratio 0.25 they are
            // at alpha 0.5 while the container is at 0.75, and from ratio 0.5 on they are fully
            // transparent.
            float ratioAlpha = 1.0f - Math.min((ratioScroll * 2.0f), 1.0f);
            activity.findViewById(R.id.contact_profile_display_name_label).setAlpha(ratioAlpha);
            activity.profilePhoto.setAlpha(ratioAlpha);
            activity.textContainer.setAlpha(1.0f - ratioScroll);
            activity.toolbar.setTitle(null);
            activity.toolbar.setSubtitle(null);
        }
    }

}
