package com.google.android.gms.location.places;

/** Stand-in for the Places API of Google Play services (no registry serves play-services-places for the support library): which kinds of place a search returns; this stand-in returns addresses only. */
public class AutocompleteFilter {
}
