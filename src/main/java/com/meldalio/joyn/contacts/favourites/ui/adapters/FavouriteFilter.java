/*
 * Narrows the adapter's favourites to those whose display name contains the search text, and hands
 * the result back to the adapter. As with any android Filter, performFiltering runs on a worker
 * thread and publishResults runs on the UI thread. performFiltering only reads adapter.favourites,
 * while publishResults writes filteredFavourites and the filtering flag and then redraws the list.
 */
package com.meldalio.joyn.contacts.favourites.ui.adapters;

import android.widget.Filter;

import com.meldalio.rcslib.core.api.contacts.favorites.Favourite;
import com.meldalio.rcslib.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

final class FavouriteFilter extends Filter {
    final FavouritesAdapter adapter;

    FavouriteFilter(FavouritesAdapter adapter) {this.adapter = adapter;}

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {

        ArrayList<Favourite> resultFavourites = new ArrayList<>();
        // With no source list, the result is an empty list rather than null.
        if (adapter.favourites != null) {
            for (Favourite c : adapter.favourites) {
                if (!StringUtils2.isBlank(c.getDisplayName())) {
                    // The name is lowercased and stripped of diacritics, while the constraint is
                    // compared as it was passed in; a favourite with a blank name never matches.
                    String filter = StringUtils2.removeDiacritics(c.getDisplayName().toLowerCase());
                    if (filter.contains(constraint)) {
                        resultFavourites.add(c);
                    }
                }
            }
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = resultFavourites;
        filterResults.count = resultFavourites.size();
        return filterResults;
    }
    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        // This runs before filteredFavourites is replaced, so it tests the previous list; a blank
        // query always turns filtering off, and the adapter then shows the full list.
        adapter.filtering = !StringUtils2.isBlank(constraint)
                            && adapter.filteredFavourites != null;
        //noinspection unchecked
        adapter.filteredFavourites = (List<Favourite>) results.values;
        adapter.notifyDataSetChanged();
    }
}
