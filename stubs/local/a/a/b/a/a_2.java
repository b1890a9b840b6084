package local.a.a.b.a;

/**
 * Stand-in for the math helper of a renamed copy of map utilities (the copy is changed from the
 * served map utility library, and no registry serves it): the haversine of the angle between two
 * points on a sphere.
 */
public final class a_2 {
    private a_2() {
    }

    static double hav(double x) {
        double sin = Math.sin(x * 0.5);
        return sin * sin;
    }

    /** Haversine distance of two points given by their latitudes and longitude difference in radians. */
    public static double a(double lat1, double lat2, double dLng) {
        return hav(lat1 - lat2) + hav(dLng) * Math.cos(lat1) * Math.cos(lat2);
    }
}
