/*
 * A click listener for the enrich-call button of a favourite row, forwarding each accepted click
 * to the holder's onClick. The ButterKnife base class drops rapid repeat clicks before doClick
 * runs.
 */
package com.meldalio.joyn.contacts.favourites.ui.adapters;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class HolderClickListener extends DebouncingOnClickListener {
  final FavouritesAdapter$Holder_ViewBinding binding;
  final FavouritesAdapter.Holder holder;

  HolderClickListener(FavouritesAdapter$Holder_ViewBinding binding,
      FavouritesAdapter.Holder holder) {
    this.binding = binding;
    this.holder = holder;
  }

  @Override
  public final void doClick(View view) {
    holder.onClick(view);
    return;
  }
}
