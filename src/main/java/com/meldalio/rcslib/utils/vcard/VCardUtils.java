package com.meldalio.rcslib.utils.vcard;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;

import com.meldalio.rcslib.utils.vcard.model.Telephone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Static utility methods for mostly simple VCard loading and parsing.
 *
 * Note: Not much error checking done (lazy)
 */
public final class VCardUtils {

    private static Character unescapeChar(char ch) {
        switch (ch) {
        case '\\':
        case ';':
        case ':':
        case ',':
            return ch;
        default:
            return null;
        }
    }

    /**
     * Decodes the value if it is quoted-printable, then removes the escaping backslashes.
     *
     * @param value
     *            Encoded value from a VCard field, parameter etc
     * @param encoding
     *            The ENCODING parameter of the field, may be null
     * @return Decoded value
     */
    public static String unescapeValue(String value, String encoding) {
        // This is an exact, case-sensitive match, and parameter values keep their original case.
        if ("QUOTED-PRINTABLE".equals(encoding)) {
            value = decodeQuotedPrintable(value);
        }
        Character escapedChar;
        StringBuilder result = new StringBuilder();
        int len = value.length();
        for (int i = 0; i < len; i++) {
            char curr = value.charAt(i);
            // Only \\, \;, \: and \, are unescaped. For example, "Smith\, John" becomes "Smith,
            // John". Any other backslash, including a trailing one, is kept as is.
            if (curr == '\\' && i < len - 1 && (escapedChar = unescapeChar(value.charAt(i + 1))) != null) {
                result.append(escapedChar);
                i++;
            } else {
                result.append(curr);
            }
        }
        return result.toString();
    }

    public static List<VCard> parseFile(String filePath) {
        try {
            return VCardReader.parse(new FileInputStream(filePath));
        } catch (Throwable t) {
            throw new VCardException(t);
        }
    }

    /**
     * Parses the displayed name (the first element of the pair) and a number or email address (second element of
     * the pair) out of the VCard.
     *
     * @param filePath
     *            The file path of the VCard
     * @return List of data pairs (display name + number)
     */
    public static List<Pair<String, String>> extractContacts(String filePath) {
        // Returns null for an empty path, a missing file, no cards or any failure, never an empty
        // list.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        try {
            String displayName;
            String numberOrMail;
            if (!(new File(filePath)).exists()) {
                return null;
            }
            List<VCard> vCards = parseFile(filePath);
            if (vCards == null) {
                return null;
            }
            if (vCards.isEmpty()) {
                return null;
            }
            List<Pair<String, String>> result = new ArrayList<>();
            for (VCard vcard : vCards) {
                // The display name falls back in order: FN, then the name's display form, then the
                // first ORG component, else null.
                if (!TextUtils.isEmpty(vcard.getFullName())) {
                    displayName = vcard.getFullName();
                } else if (vcard.getName() != null && !TextUtils.isEmpty(vcard.getName().getDisplayName())) {
                    displayName = vcard.getName().getDisplayName();
                } else if (vcard.getOrg() != null) {
                    List<String> orgFields = splitFields(vcard.getOrg());
                    displayName = orgFields.get(0);
                } else {
                    displayName = null;
                }

                PhoneList vcardPhones = vcard.getPhones();
                // getPreferred() never returns null. A card without phones yields a new empty
                // Telephone.
                numberOrMail = (vcardPhones != null && vcardPhones.getPreferred() != null) ? vcardPhones
                        .getPreferred().getNumber() : null;

                if (TextUtils.isEmpty(numberOrMail)) {
                    // Falls back to the email, then to the display name, so the second element may
                    // repeat the first or be null.
                    numberOrMail = !TextUtils.isEmpty(vcard.getEmail()) ? vcard.getEmail() : displayName;
                }

                result.add(new Pair<>(displayName, numberOrMail));
            }
            return result;
        } catch (Throwable t) {
            Timber.e(t, "Couldn't extract vCard info!");
            return null;
        }
    }

    public static List<String> splitFields(final String composite) {
        List<String> result = new ArrayList<>();
        Character escapedChar;
        StringBuilder part = new StringBuilder();
        int len = composite.length();
        for (int i = 0; i < len; i++) {
            char curr = composite.charAt(i);
            if (curr == '\\' && i < len - 1 && (escapedChar = unescapeChar(composite.charAt(i + 1))) != null) {
                part.append(escapedChar);
                i++;
            } else if (curr == ';') {
                result.add(part.toString());
                part = new StringBuilder();
            } else {
                part.append(curr);
            }
        }
        // The last part is always added, so the list is never empty. "" gives [""], which the
        // get(0) in extractContacts relies on.
        result.add(part.toString());
        return result;
    }

    /**
     * Returns the textual presentation of the filtered VCard. The result is formatted so that it
     * looks similar to a contact info block, meaning that each actual field in the VCard is usually
     * printed on its own line.
     *
     * @param filePath
     *            Path of the file to be converted
     * @return Contact data as text or null if the file couldn't be parsed
     */
    public static CharSequence toDisplayText(String filePath) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        try {
            List<VCard> vCards = parseFile(filePath);
            String text;
            for (VCard vCard : vCards) {
                if (vCard == null) {
                    continue;
                }
                if (vCard.getName() != null) {
                    text = vCard.getName().getDisplayName();
                    int start = result.length();
                    result.append(text);
                    result.append('\n');
                    // Bold the name part
                    if (text.length() > 0) {
                        // Skipped for an empty name, since a zero-length span would bold nothing.
                        result.setSpan(new StyleSpan(Typeface.BOLD), start, start + text.length(), 0);
                    }
                }
                text = vCard.getEmail();
                if (!TextUtils.isEmpty(text)) {
                    result.append(text);
                    result.append('\n');
                }
                PhoneList phones = vCard.getPhones();
                if (phones != null && phones.phones != null) {
                    for (Telephone telephone : phones.phones) {
                        result.append(telephone.getLabel());
                        result.append(": ");
                        result.append(telephone.getNumber());
                        result.append('\n');
                    }
                }
            }
        } catch (VCardException e) {
            // Only VCardException is caught. parseFile wraps every parse failure in it, so a
            // failed file is logged and yields null.
            Timber.e(e, "Error parsing vCard: %s", filePath);
        }
        return (result.length() > 0) ? result : null;
    }

    private static String decodeQuotedPrintable(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            // getBytes() and new String() both use the platform default charset, so decoded bytes
            // are read back in that charset.
            byte[] decodedBytes = QuotedPrintable.decode(value.getBytes());
            if (decodedBytes != null) {
                return new String(decodedBytes);
            }
        } catch (Exception ignored) {
        }
        // Any decoding failure returns the value undecoded instead of failing the field.
        return value;
    }

    private static final class QuotedPrintableException extends Exception {
        public QuotedPrintableException(String message) {
            super(message);
        }
    }

    private static final class QuotedPrintable {
        private static byte escapeByte = '=';

        public static final byte[] decode(byte[] bytes) throws QuotedPrintableException {
            if (bytes == null) {
                return null;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i];
                if (b == escapeByte) {
                    try {
                        // A trailing '=' ends decoding and is dropped. The bytes decoded so far
                        // are returned.
                        if (i == bytes.length - 1) {
                            // There are not 2 bytes to read as part of the
                            // QuotedPrintable
                            // encoded byte. Therefore it is not valid
                            // QuotedPrintable
                            break;
                        }
                        // '=' plus two hex digits forms one byte. For example, "=C3=A9" gives 0xC3
                        // 0xA9. A single digit at the end overruns the array and is reported as
                        // invalid.
                        int u = Character.digit((char) bytes[++i], 16);
                        int l = Character.digit((char) bytes[++i], 16);
                        if (u == -1 || l == -1) {
                            throw new QuotedPrintableException(
                                    "Invalid quoted-printable encoding");
                        }
                        // u and l are each 0 to 15, so the written byte is 0 to 255.
                        buffer.write((char) ((u << 4) + l));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        throw new QuotedPrintableException("Invalid quoted-printable encoding");
                    }
                } else {
                    buffer.write(b);
                }
            }
            return buffer.toByteArray();
        }
    }
}
