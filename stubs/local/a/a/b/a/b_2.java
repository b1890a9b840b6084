package local.a.a.b.a;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the polyline helper of a renamed copy of map utilities (the copy is changed from
 * the served map utility library, and no registry serves it): finds the points of a path near a
 * given point.
 */
public final class b_2 {
    private static final double EARTH_RADIUS = 6371009;

    private b_2() {
    }

    /**
     * Returns, ascending, the index of every point of the path that lies within the tolerance, in
     * meters, of the given point; an empty list when none does. Distances are great-circle ones,
     * which for the short tolerances used hold for geodesic and plain lines alike.
     */
    public static List<Integer> a(LatLng point, List<LatLng> path, boolean geodesic, double toleranceMeters) {
        List<Integer> indices = new ArrayList<>();
        double lat1 = Math.toRadians(point.latitude);
        double lng1 = Math.toRadians(point.longitude);
        for (int i = 0; i < path.size(); i++) {
            LatLng p = path.get(i);
            double lat2 = Math.toRadians(p.latitude);
            double lng2 = Math.toRadians(p.longitude);
            double distance = 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a_2.a(lat1, lat2, lng1 - lng2)));
            if (distance <= toleranceMeters) {
                indices.add(i);
            }
        }
        return indices;
    }
}
