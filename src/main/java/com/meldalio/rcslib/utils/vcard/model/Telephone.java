package com.meldalio.rcslib.utils.vcard.model;

import com.meldalio.rcslib.utils.vcard.VCardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A phone number of a VCard (TEL field) with its types, such as CELL or HOME, and whether it is
 * the preferred one.
 */
public final class Telephone {

    private String number;

    private final List<String> types = new ArrayList<>();

    private boolean preferred;

    /**
     * An empty phone: no number, no type.
     */
    public Telephone() {
    }

    /**
     * Parses a whole TEL line. Types are read from TYPE parameters ("TEL;TYPE=CELL,PREF:..."),
     * from bare parameters of VCard 2.1 ("TEL;CELL;PREF:...") and a PREF parameter of VCard 4
     * ("TEL;PREF=1:..."). A "tel:" URI value gives its number.
     *
     * @param line the TEL line, with the field name and parameters
     */
    public static Telephone parse(String line) {
        Telephone result = new Telephone();
        int colon = line.indexOf(':');
        String field = colon < 0 ? line : line.substring(0, colon);
        String value = colon < 0 ? "" : line.substring(colon + 1).trim();
        String[] params = field.split(";");
        String encoding = null;
        for (int i = 1; i < params.length; i++) {
            String param = params[i].trim();
            int eq = param.indexOf('=');
            String name = eq < 0 ? "TYPE" : param.substring(0, eq).trim().toUpperCase(Locale.US);
            String paramValue = eq < 0 ? param : param.substring(eq + 1).trim();
            if ("TYPE".equals(name)) {
                for (String type : paramValue.split(",")) {
                    result.addType(type.trim().replace("\"", ""));
                }
            } else if ("PREF".equals(name)) {
                result.preferred = true;
            } else if ("ENCODING".equals(name)) {
                encoding = paramValue;
            }
        }
        if (value.regionMatches(true, 0, "tel:", 0, 4)) {
            value = value.substring(4);
        }
        result.number = VCardUtils.unescapeValue(value, encoding).trim();
        return result;
    }

    private void addType(String type) {
        if (type.isEmpty()) {
            return;
        }
        if ("PREF".equalsIgnoreCase(type)) {
            preferred = true;
        } else {
            types.add(type.toUpperCase(Locale.US));
        }
    }

    public final String getNumber() {
        return number;
    }

    public final boolean isPreferred() {
        return preferred;
    }

    /**
     * The first type that tells the kind of phone, capitalized ("Cell", "Home", "Work"...); VOICE
     * only counts when there is no other type. "Tel" when the field has none.
     */
    public final String getLabel() {
        String label = null;
        for (String type : types) {
            if (!"VOICE".equals(type)) {
                label = type;
                break;
            }
        }
        if (label == null) {
            label = types.isEmpty() ? "TEL" : types.get(0);
        }
        return label.charAt(0) + label.substring(1).toLowerCase(Locale.US);
    }
}
