/*
 * Handles taps on search suggestions: when the search view uses the activity's prediction adapter,
 * the full text of the tapped prediction is looked up as a location and the suggestions are
 * cleared.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.support.v7.widget.SearchView;

import com.google.android.gms.location.places.AutocompletePrediction;

final class MapSuggestionListener implements SearchView.OnSuggestionListener {

    final InCallMapActivity activity;

    final SearchView searchView;

    MapSuggestionListener(InCallMapActivity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public final boolean onSuggestionSelect(int position) {
        // Returning false leaves selection, such as a keyboard highlight, to the default handling.
        return false;
    }

    @Override
    public final boolean onSuggestionClick(int position) {
        // If another adapter is set, the click is still reported as handled but nothing happens.
        if (searchView.getSuggestionsAdapter() == activity.suggestionAdapter) {
            AutocompletePrediction item = activity.suggestionAdapter.getPrediction(position);
            // getFullText(null) returns the text without any style spans on the matched parts.
            activity.findLocation(item.getFullText(null).toString());
            activity.suggestionAdapter.setData(null);
        }
        return true;
    }
}
