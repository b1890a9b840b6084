package com.meldalio.rcslib.utils.vcard.model;

import android.text.TextUtils;

import com.meldalio.rcslib.utils.vcard.VCardUtils;

import java.util.List;

/**
 * The structured name of a VCard (N field): family name, given name, additional names, prefix and
 * suffix, in this order and separated by ';'.
 */
public final class Name2 {

    private final String familyName;

    private final String givenName;

    private final String additionalNames;

    private final String prefix;

    private final String suffix;

    private Name2(List<String> fields) {
        familyName = field(fields, 0);
        givenName = field(fields, 1);
        additionalNames = field(fields, 2);
        prefix = field(fields, 3);
        suffix = field(fields, 4);
    }

    private static String field(List<String> fields, int index) {
        return index < fields.size() ? fields.get(index).trim() : "";
    }

    /**
     * Parses the value of an N field. The value is split at unescaped ';' first, so a quoted-printable
     * part is decoded on its own.
     *
     * @param value    the field value
     * @param encoding the ENCODING parameter of the field, may be null
     */
    public static Name2 parse(String value, String encoding) {
        List<String> fields = VCardUtils.splitFields(value);
        if ("QUOTED-PRINTABLE".equals(encoding)) {
            for (int i = 0; i < fields.size(); i++) {
                fields.set(i, VCardUtils.unescapeValue(fields.get(i), encoding));
            }
        }
        return new Name2(fields);
    }

    /**
     * The name as written: prefix, given name, additional names, family name and suffix, the empty
     * ones left out. For example "Doe;John;;Dr.;" gives "Dr. John Doe".
     */
    public final String getDisplayName() {
        StringBuilder result = new StringBuilder();
        for (String part : new String[]{prefix, givenName, additionalNames, familyName, suffix}) {
            if (!TextUtils.isEmpty(part)) {
                if (result.length() > 0) {
                    result.append(' ');
                }
                result.append(part);
            }
        }
        return result.toString();
    }
}
