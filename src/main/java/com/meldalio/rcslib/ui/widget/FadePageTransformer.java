/*
 * Fades each page by its distance from the center: alpha is 1 minus the absolute position within
 * [-1, 1], and 0 beyond, so position -0.25 gives 0.75.
 */
package com.meldalio.rcslib.ui.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

final class FadePageTransformer implements ViewPager.PageTransformer {

  public static final FadePageTransformer instance = new FadePageTransformer();


  @Override
  public final void transformPage(View page, float position) {
    page.setAlpha(position > 1f || position < -1f ? 0f : position <= 0f ? position + 1f : position > 0f ? 1f - position : 1f);
  }

}
