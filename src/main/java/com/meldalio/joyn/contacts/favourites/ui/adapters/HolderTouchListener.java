/*
 * A touch listener for the enrich-call button that delegates to the holder's disallowEvent; the
 * false return lets the touch go on to the button's own click handling.
 */
package com.meldalio.joyn.contacts.favourites.ui.adapters;

import android.view.MotionEvent;
import android.view.View;

final class HolderTouchListener implements View.OnTouchListener {
  final FavouritesAdapter$Holder_ViewBinding binding;
  final FavouritesAdapter.Holder holder;

  HolderTouchListener(FavouritesAdapter$Holder_ViewBinding binding,
      FavouritesAdapter.Holder holder) {
    this.binding = binding;
    this.holder = holder;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    return holder.disallowEvent(view, event);
  }
}
