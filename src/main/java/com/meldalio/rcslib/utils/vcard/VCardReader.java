package com.meldalio.rcslib.utils.vcard;

import android.text.TextUtils;

import com.meldalio.rcslib.utils.vcard.model.Name2;
import com.meldalio.rcslib.utils.vcard.model.Photo;
import com.meldalio.rcslib.utils.vcard.model.Telephone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Very naive implementation of parsing of VCard data (very partial). Good enough to extract
 * enough relevant data but not a complete VCard parser!<br>
 * Field parameters other than the encoding are ignored (the field name is parsed and that's it).
 */
public final class VCardReader {

    private BufferedReader reader;

    private String previousProperty;

    private VCardReader(BufferedReader reader) {
        this.reader = reader;
    }

    private List<VCard> parseCards() {
        List<VCard> result = new ArrayList<>();
        try {
            String line = reader.readLine();
            if (line == null) {
                throw new VCardException("At end of file, expected 'BEGIN:VCARD' but not found");
            }
            String[] spl = line.split(":", 2);
            // The first line must be BEGIN:VCARD, ignoring case and surrounding spaces. Empty
            // input throws.
            if (spl.length != 2 || !spl[0].trim().equalsIgnoreCase("BEGIN")
                    || !spl[1].trim().equalsIgnoreCase("VCARD")) {
                throw new VCardException("Expected 'BEGIN:VCARD' but not found");
            }
            VCard current = new VCard();
            result.add(current);
            while ((line = reader.readLine()) != null) {
                spl = line.split(":", 2);
                // store or create new VCard object on each BEGIN:VCARD line
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                // A new card starts at each BEGIN:VCARD. END lines are not tracked, so fields
                // between END and the next BEGIN go to the previous card.
                if (spl.length == 2 && spl[0].trim().equalsIgnoreCase("BEGIN")
                        && spl[1].trim().equalsIgnoreCase("VCARD")) {
                    current = new VCard();
                    result.add(current);
                    continue;
                }

                current = result.get(result.size() - 1);
                // lines without a field name following a PHOTO field carry the photo data
                if (!line.contains(":") && "PHOTO".equalsIgnoreCase(previousProperty)) {
                    if (current.getPhoto() != null) {
                        current.getPhoto().setData(line.trim());
                    }
                    continue;
                }

                // a field must have a name and value although the value may be empty...
                if (spl.length > 1 && !TextUtils.isEmpty(spl[0])) {
                    // always work with uppercase names
                    Map<String, String> params = parseParameters(spl[0]);
                    String property = spl[0];
                    int k = property.indexOf(";");
                    if (k == -1) {
                        k = property.length();
                    }
                    property = property.substring(0, k).toUpperCase();
                    k = property.indexOf(".");
                    int len = property.length();
                    if (k != -1 && k + 1 < len) {
                        // Drops a group prefix. For example, "item1.TEL;TYPE=CELL" gives
                        // "ITEM1.TEL" and then "TEL". k and len also index spl[0], since property
                        // is its prefix.
                        property = spl[0].substring(k + 1, len).toUpperCase();
                    }
                    String value = spl[1];
                    // parseParameters uppercases parameter names, while values keep their case.
                    String encoding = params.get("ENCODING");
                    if ("N".equalsIgnoreCase(property)) {
                        current.setName(Name2.parse(value, encoding));
                    } else if ("FN".equalsIgnoreCase(property)) {
                        current.setFullName(VCardUtils.unescapeValue(value, encoding));
                    } else if ("ORG".equalsIgnoreCase(property)) {
                        current.setOrg(VCardUtils.unescapeValue(value, encoding));
                    } else if ("TEL".equalsIgnoreCase(property)) {
                        // TEL and PHOTO get the whole line, so their parsers see the parameters.
                        current.getPhones().phones.add(Telephone.parse(line));
                    } else if ("PHOTO".equalsIgnoreCase(property)) {
                        current.setPhoto(Photo.parse(line));
                    } else if ("EMAIL".equalsIgnoreCase(property)) {
                        current.setEmail(VCardUtils.unescapeValue(value, encoding));
                    }
                    // Set for every named field, known or not (END included), so any later field
                    // ends photo continuation. It is not reset between cards.
                    previousProperty = property;
                }
            }
        } catch (Throwable t) {
            // Every failure leaves as a VCardException. One thrown above is wrapped again as the
            // cause.
            throw new VCardException(t);
        }
        return result;
    }

    /**
     * Parses VCard data from a source stream, and closes the stream.
     *
     * @param source
     *            The stream to read VCard data from
     * @return The list of VCards found in the source
     */
    public static List<VCard> parse(InputStream source) {
        // Input is always decoded as UTF-8. No CHARSET parameter is consulted.
        String charsetName = "UTF-8";
        InputStreamReader sourceReader = null;
        BufferedReader reader = null;
        try {
            sourceReader = new InputStreamReader(source, Charset.forName(charsetName));
            reader = new BufferedReader(sourceReader);
            VCardReader parser = new VCardReader(reader);
            return parser.parseCards();
        } catch (Throwable t) {
            throw new VCardException(t);
        } finally {
            try {
                // Closing the outermost wrapper also closes the stream beneath it. Close errors
                // are ignored.
                if (reader != null) {
                    reader.close();
                } else if (sourceReader != null) {
                    sourceReader.close();
                } else {
                    source.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Splits field parameters into a Map (where each key is the parameter name and the value is the
     * actual data). The parameters follow the field name, each one separated by a ";" char.
     *
     * @param field
     *            Field name part (before the first ":") in VCard format
     * @return Field parameters in a Map object (the parameter names as keys)
     */
    private static Map<String, String> parseParameters(String field) {
        String[] spl = field.split(";");
        Map<String, String> result = new HashMap<>();
        if (spl.length > 1) {
            for (int i = 1; i < spl.length; i++) {
                // Index 0 is the field name. Parameters without '=', or with an empty name or
                // value, such as "TEL;CELL", are dropped. A repeated name keeps its last value.
                String[] paramSpl = spl[i].split("=", 2);
                if (paramSpl.length == 2) {
                    String paramName = paramSpl[0].trim().toUpperCase();
                    String paramVal = paramSpl[1].trim();
                    if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(paramVal)) {
                        result.put(paramName, paramVal);
                    }
                }
            }
        }
        return result;
    }
}
