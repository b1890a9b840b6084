/*
 * Binds the three views of a favourite row into a FavouritesAdapter.Holder, and wires the
 * enrich-call button and the row root to the holder's click and touch handlers. The constructor
 * looks up each required view and fails with the quoted field name if a view is missing or has the
 * wrong type. It keeps the two views that carry listeners so that unbind can detach them later.
 * unbind clears the holder's fields and those listeners, and it can succeed only once.
 */
package com.meldalio.joyn.contacts.favourites.ui.adapters;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;

public class FavouritesAdapter$Holder_ViewBinding implements Unbinder {
  private FavouritesAdapter.Holder target;

  /**
   * The row root view is kept only so that unbind can remove its click listener.
   */
  private View rootView;

  /**
   * The enrich-call button is kept so that unbind can remove both its click and touch listeners.
   */
  private View enrichCallView;

  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public FavouritesAdapter$Holder_ViewBinding(final FavouritesAdapter.Holder target,
      View source) {
    this.target = target;

    View view;
    target.profilePhoto = Utils.findRequiredViewAsType(source, R.id.call_log_favourite_item_photo, "field 'profilePhoto'", ContactImageView.class);
    // One view carries a field, a click handler and a touch handler, so it is looked up once and
    // shared by all three.
    view = Utils.findRequiredView(source, R.id.call_log_favourite_item_enrich_call, "field 'enrichCallButton', method 'onClick', and method 'disallowEvent'");
    target.enrichCallButton = view;
    enrichCallView = view;
    view.setOnClickListener(new HolderClickListener(this,target));
    view.setOnTouchListener(new HolderTouchListener(this,target));
    target.displayName = Utils.findRequiredViewAsType(source, R.id.call_log_favourite_item_display_name, "field 'displayName'", TextView.class);
    // The row root has no holder field; it only forwards clicks to the same onClick as the button.
    view = Utils.findRequiredView(source, R.id.ll_root, "method 'onClick'");
    rootView = view;
    view.setOnClickListener(new HolderRootClickListener(this,target));
  }

  @Override
  @CallSuper
  public void unbind() {
    FavouritesAdapter.Holder target = this.target;
    // A second unbind call fails here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilePhoto = null;
    target.enrichCallButton = null;
    target.displayName = null;

    enrichCallView.setOnClickListener(null);
    enrichCallView.setOnTouchListener(null);
    enrichCallView = null;
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
