package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

/** Stand-in for the Places API of Google Play services (no registry serves play-services-places for the support library): one suggested place for a search text. */
public interface AutocompletePrediction {
    CharSequence getFullText(CharacterStyle matchStyle);

    CharSequence getPrimaryText(CharacterStyle matchStyle);

    CharSequence getSecondaryText(CharacterStyle matchStyle);

    String getPlaceId();
}
