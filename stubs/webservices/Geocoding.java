/*
 * Imitates the Google Maps geocoding and static map endpoints from a local place file; the API key
 * parameter is never read, whereas the real service refuses a request without a valid key.
 */
package webservices;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the maps web service (https://maps.googleapis.com/maps/api): geocoding answers from the place list in
 * places.txt beside this file (name, address parts, latitude, longitude), a "latlng" with the place nearest to it, or
 * ZERO_RESULTS past 25 km, an "address" with the places whose name or address holds it, in the JSON of status and
 * results (formatted_address, address_components, geometry.location); a static map is a plain PNG of the asked size
 * times its scale.
 */
final class Geocoding {

    private static final String[] TYPES = {"point_of_interest", "street_number", "route", "postal_code", "locality",
            "country"};
    private static final double MAX_KM = 25;

    private Geocoding() {
    }

    static WebServices.Answer answer(String path, Map<String, String> query) throws IOException {
        if (path.equals("/maps/api/staticmap")) {
            String[] size = query.getOrDefault("size", "0x0").split("x");
            int scale = Integer.parseInt(query.getOrDefault("scale", "1"));
            BufferedImage map = new BufferedImage(Integer.parseInt(size[0]) * scale, Integer.parseInt(size[1]) * scale,
                    BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((java.awt.image.DataBufferInt) map.getRaster().getDataBuffer()).getData(), 0xE8E4D8);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(map, "png", png);
            return new WebServices.Answer("image/png", png.toByteArray());
        }
        if (!path.equals("/maps/api/geocode/json")) {
            return null;
        }
        String latlng = query.get("latlng");
        String address = query.getOrDefault("address", "").toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        double nearest = MAX_KM;
        try (BufferedReader places = new BufferedReader(new InputStreamReader(
                Geocoding.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
            for (String line = places.readLine(); line != null; line = places.readLine()) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] place = line.split(";", -1);
                double lat = Double.parseDouble(place[6]);
                double lng = Double.parseDouble(place[7]);
                String formatted = place[2] + (place[1].isEmpty() ? "" : " " + place[1]) + ", " + place[3] + " "
                        + place[4] + ", " + place[5];
                if (latlng != null) {
                    String[] asked = latlng.split(",");
                    double km = distance(Double.parseDouble(asked[0]), Double.parseDouble(asked[1]), lat, lng);
                    if (km > nearest) {
                        continue;
                    }
                    nearest = km;
                    results = new JsonArray();
                } else if (address.isEmpty() || !(place[0] + ", " + formatted).toLowerCase(Locale.ROOT).contains(address)) {
                    continue;
                }
                JsonArray components = new JsonArray();
                for (int i = 0; i < TYPES.length; i++) {
                    if (!place[i].isEmpty()) {
                        JsonObject component = new JsonObject();
                        component.addProperty("long_name", place[i]);
                        // short_name repeats long_name here, whereas the service gives
                        // abbreviations such as country codes.
                        component.addProperty("short_name", place[i]);
                        JsonArray types = new JsonArray();
                        types.add(TYPES[i]);
                        component.add("types", types);
                        components.add(component);
                    }
                }
                JsonObject location = new JsonObject();
                location.addProperty("lat", lat);
                location.addProperty("lng", lng);
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                // Results carry no place_id or types, both of which the service's results include.
                JsonObject result = new JsonObject();
                result.addProperty("formatted_address", formatted);
                result.add("address_components", components);
                result.add("geometry", geometry);
                results.add(result);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        response.add("results", results);
        return new WebServices.Answer("application/json", WebServices.GSON.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    /** Great-circle distance in km */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
