/*
 * A click listener for the root of a favourite row, forwarding accepted clicks to the same holder
 * onClick as the button does; the view id tells the two apart.
 */
package com.meldalio.joyn.contacts.favourites.ui.adapters;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class HolderRootClickListener extends DebouncingOnClickListener {
  final FavouritesAdapter$Holder_ViewBinding binding;
  final FavouritesAdapter.Holder holder;

  HolderRootClickListener(FavouritesAdapter$Holder_ViewBinding binding,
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
