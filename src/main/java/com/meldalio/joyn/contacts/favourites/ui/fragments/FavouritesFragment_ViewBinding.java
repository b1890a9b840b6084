/*
 * The ButterKnife binding for FavouritesFragment. The constructor finds the favourites list and
 * its title in the inflated layout and assigns them to the fragment's fields. It fails with the
 * quoted field name if a view is missing or has the wrong type. unbind nulls both fields and
 * clears its own target, so it can succeed only once.
 */
package com.meldalio.joyn.contacts.favourites.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.favourites.ui.widget.FavouritesRecyclerView;

public class FavouritesFragment_ViewBinding implements Unbinder {
  private FavouritesFragment target;

  @UiThread
  public FavouritesFragment_ViewBinding(FavouritesFragment target, View source) {
    this.target = target;

    target.favouritesList = Utils.findRequiredViewAsType(source, R.id.rv_favourites, "field 'favouritesList'", FavouritesRecyclerView.class);
    target.favouritesTitle = Utils.findRequiredViewAsType(source, R.id.tv_favourites_title, "field 'favouritesTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavouritesFragment target = this.target;
    // A second unbind call fails here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.favouritesList = null;
    target.favouritesTitle = null;
  }
}
