package webservices;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the GIF search web service (https://api.giphy.com/v1/gifs/): "search" and "trending" answer from the
 * placeholder GIF files in gifs/ beside this file, a file matching a search when its name holds each word of the query
 * (trending: every file), after "offset" and up to "limit", as the JSON data list with each GIF's slug and its
 * fixed_width image: url, width and height. The urls point at this stand-in too, which serves the files under
 * /media/.
 */
final class GifSearch {

    private GifSearch() {
    }

    static WebServices.Answer answer(String host, String path, Map<String, String> query) throws IOException {
        File[] files;
        try {
            files = new File(GifSearch.class.getResource("gifs").toURI()).listFiles();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        Arrays.sort(files);
        if (path.startsWith("/media/")) {
            for (File file : files) {
                if (path.equals("/media/" + file.getName())) {
                    return new WebServices.Answer("image/gif", Files.readAllBytes(file.toPath()));
                }
            }
            return null;
        }
        String[] words;
        if (path.equals("/v1/gifs/search")) {
            words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\W+");
        } else if (path.equals("/v1/gifs/trending")) {
            words = new String[0];
        } else {
            return null;
        }
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        JsonArray data = new JsonArray();
        for (File file : files) {
            String slug = file.getName().substring(0, file.getName().length() - ".gif".length());
            if (Arrays.stream(words).allMatch(slug::contains) && offset-- <= 0 && data.size() < limit) {
                byte[] gif = Files.readAllBytes(file.toPath());
                JsonObject image = new JsonObject();
                image.addProperty("url", "https://" + host + "/media/" + file.getName());
                // the logical screen's size, little-endian after the signature
                image.addProperty("width", (gif[6] & 0xff) | (gif[7] & 0xff) << 8);
                image.addProperty("height", (gif[8] & 0xff) | (gif[9] & 0xff) << 8);
                JsonObject images = new JsonObject();
                images.add("fixed_width", image);
                JsonObject entry = new JsonObject();
                entry.addProperty("slug", slug);
                entry.add("images", images);
                data.add(entry);
            }
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        return new WebServices.Answer("application/json", WebServices.GSON.toJson(response).getBytes(StandardCharsets.UTF_8));
    }
}
