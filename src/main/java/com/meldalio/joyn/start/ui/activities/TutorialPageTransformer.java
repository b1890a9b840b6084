package com.meldalio.joyn.start.ui.activities;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.meldalio.joyn.R;

/**
 * Fades tutorial pages out while they are swiped
 */
final class TutorialPageTransformer implements ViewPager.PageTransformer {

    final TutorialActivity activity;

    TutorialPageTransformer(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void transformPage(@NonNull View view, float position) {
        // Pages fade by their distance from the centre, so position 0.25 gives alpha 0.75; the
        // centred page is fully opaque and pages at or beyond ±1 keep their alpha.
        if (position > -1 && position < 1 && position != 0) {
            view.findViewById(R.id.tutorial_page).setAlpha(1 - Math.abs(position));
        } else if (position == 0) {
            view.findViewById(R.id.tutorial_page).setAlpha(1);
        }
    }
}
