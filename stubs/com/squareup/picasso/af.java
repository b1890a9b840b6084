package com.squareup.picasso;

/**
 * Stand-in for the small helper the app kept in Picasso's package (no Picasso release holds it): it
 * empties the memory cache of the given Picasso, which only code in this package can reach.
 */
public final class af {
    private af() {
    }

    public static void a(Picasso picasso) {
        picasso.cache.clear();
    }
}
