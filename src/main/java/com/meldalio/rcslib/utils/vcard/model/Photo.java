package com.meldalio.rcslib.utils.vcard.model;

import java.util.Locale;

/**
 * The photo of a VCard (PHOTO field): inline base64 data, or the URL of the picture.
 */
public final class Photo {

    /**
     * How the photo data is given.
     */
    public enum VCardPhotoEncoding {
        /** The data is the picture, base64 encoded */
        BASE64,
        /** The data is the URL of the picture */
        URL
    }

    private final VCardPhotoEncoding encoding;

    private final StringBuilder data = new StringBuilder();

    private Photo(VCardPhotoEncoding encoding, String data) {
        this.encoding = encoding;
        this.data.append(data);
    }

    /**
     * Parses a whole PHOTO line. ENCODING=BASE64 (VCard 2.1), ENCODING=b (VCard 3) and a
     * "data:...;base64," value (VCard 4) give inline data; any other value is a URL.
     *
     * @param line the PHOTO line, with the field name and parameters
     */
    public static Photo parse(String line) {
        int colon = line.indexOf(':');
        String field = colon < 0 ? line : line.substring(0, colon);
        String value = colon < 0 ? "" : line.substring(colon + 1).trim();
        String[] params = field.toUpperCase(Locale.US).split(";");
        boolean base64 = false;
        for (int i = 1; i < params.length; i++) {
            String param = params[i].trim();
            if (param.equals("ENCODING=BASE64") || param.equals("ENCODING=B") || param.equals("BASE64")) {
                base64 = true;
            }
        }
        if (value.regionMatches(true, 0, "data:", 0, 5)) {
            int comma = value.indexOf(',');
            base64 = value.substring(0, comma < 0 ? value.length() : comma).toLowerCase(Locale.US).endsWith(";base64");
            value = comma < 0 ? "" : value.substring(comma + 1);
        }
        return new Photo(base64 ? VCardPhotoEncoding.BASE64 : VCardPhotoEncoding.URL, value);
    }

    public final VCardPhotoEncoding getEncoding() {
        return encoding;
    }

    /**
     * Adds a continuation line of the data: a long photo is folded over several lines.
     */
    public final void setData(String more) {
        data.append(more);
    }

    public final String getData() {
        return data.toString();
    }
}
