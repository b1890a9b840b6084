package com.meldalio.rcslib.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for working on strings.
 */
public final class StringUtils2 {
    /**
     * Removes all the accentuated characters of an String
     *
     * @param sequence String to be stripped.
     * @return A decomposed string without any diacritical marks
     */
    public static String removeDiacritics(final String sequence) {
        // Blank input, including whitespace-only text, returns null rather than the input.
        if (!isBlank(sequence)) {
            String normalized = Normalizer.normalize(sequence, Normalizer.Form.NFD);
            // NFD splits an accented letter into its base letter plus combining marks, which the
            // regex then drops, so é becomes e.
            return normalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        }
        return null;
    }

    /**
     * Conservatively truncate a UTF-8 encoded String to a maximum number of bytes
     *
     * @param s        A string.
     * @param maxBytes A max number of bytes.
     * @return Truncated utf8 bytes.
     */
    public static String truncateUtf8(String s, int maxBytes) {
        // A negative maxBytes or a null s throws. The encoder stops once the buffer is full, and
        // its position then gives the bytes written.
        byte[] b = new byte[maxBytes];
        ByteBuffer bb = ByteBuffer.wrap(b);
        CharBuffer cb = CharBuffer.wrap(s.toCharArray());
        Charset.forName("UTF-8").newEncoder().encode(cb, bb, true);
        // the written bytes may end with a partial UTF-8 character,
        // so we conservatively throw it away.
        int len = bb.position();
        // Top two bits 10 mark a continuation byte and 11 a lead byte; 00 and 01 are single-byte
        // characters and are kept.
        switch (len > 0 ? (b[len - 1] & 0xFF) >>> 6 : 0) {
            case 2: {
                //continuation of multibyte character, walk back till we hit its start
                int continuationBytes = 2;
                int leadIndex;
                while (true) {
                    leadIndex = len - continuationBytes;
                    // Stops at a lead byte or at the start of the buffer; continuationBytes then
                    // counts the bytes of the last character present, lead included.
                    if ((b[leadIndex] & 0xFF) >>> 6 == 3 || continuationBytes >= len) {
                        break;
                    }
                    continuationBytes++;
                }
                // strip the character if its start announces more bytes than present
                if (((128 >>> continuationBytes) & b[leadIndex]) != 0) {
                    len = leadIndex;
                }
                break;
            }
            case 3:
                //start of multibyte character, so strip it
                len--;
                break;
            default:
                break;
        }
        return new String(b, 0, len, Charset.forName("UTF-8"));
    }

    /**
     * Checks whether the character sequence is null, empty or contains only whitespaces.
     *
     * @param str Sequence to check
     * @return True if the sequence is null, empty or contains only whitespaces
     * @see android.text.TextUtils#isEmpty(CharSequence)
     */
    public static boolean isBlank(final CharSequence str) {
        // getTrimmedLength skips every character up to and including space, so control characters
        // also count as blank.
        return str == null || TextUtils.getTrimmedLength(str) == 0;
    }

    /**
     * @param str Sequence to check
     * @return True if the sequence is null or has no characters; whitespace counts as content
     */
    public static boolean isEmpty(final CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Checks whether the string text is a complete web URL or not. Missing spaces in front and end of the URL represent invalid URLs.
     * e.g. "This is my link http://www.sample.example" is not a valid URL, hence, result will be false.
     *
     * @param text Text to check.
     * @return True if text URL is valid, false otherwise.
     */
    public static boolean isWebUrl(final String text) {
        if (isBlank(text)) {
            return false;
        }

        String cleanText = text.trim();

        Matcher m = Patterns.WEB_URL.matcher(cleanText);
        // find returns the first match, so equal length means the whole trimmed text is one URL.
        return m.find() && m.group().length() == cleanText.length(); // checks that text only contains a single URL
    }

    /**
     * Checks whether the string text consists only of the same URL repeated more than once,
     * each occurrence separated by a single character.
     * e.g. "http://www.sample.example http://www.sample.example" gives true.
     * e.g. "This is my link http://www.sample.example" gives false.
     *
     * @param text Text to check.
     * @return True if text is made of one URL repeated, false otherwise.
     */
    public static boolean containsSingleUrl(final String text) {
        if (isBlank(text)) {
            return false;
        }

        int urlsAccumulatedSize = 0;
        // Newlines count as separators just like spaces.
        String cleanText = text.replaceAll("\n", " ").trim();

        Matcher m = Patterns.WEB_URL.matcher(cleanText);
        String firstUrl = null;
        boolean onlyRepeatedUrls = true;
        int groups = 0;
        while (m.find()) {
            ++groups;
            String matchedUrl = m.group();
            urlsAccumulatedSize += matchedUrl.length();
            if (firstUrl == null) {
                firstUrl = matchedUrl;
            } else {
                onlyRepeatedUrls = onlyRepeatedUrls && firstUrl.equals(matchedUrl);
            }
        }
        // Example: two copies of a 20-character URL joined by one space give 20 + 20 + 1 = 41, the
        // text length. Any single separator character passes, and a lone URL gives false.
        return groups > 1 && urlsAccumulatedSize + groups - 1 == cleanText.length() && onlyRepeatedUrls;
    }

    /**
     * Checks whether the URL points at YouTube: youtu.be, or youtube.com and youtube-nocookie.com
     * with any subdomain, with or without a scheme.
     *
     * @param url the URL to check.
     * @return True if the URL's host is a YouTube host.
     */
    public static boolean isYouTubeUrl(String url) {
        if (isBlank(url)) {
            return false;
        }
        return Pattern.compile("^(?:[a-z][a-z0-9+.-]*://)?(?:[\\w-]+\\.)*(?:youtu\\.be|youtube(?:-nocookie)?\\.com)(?:[/?#:]|$)",
                Pattern.CASE_INSENSITIVE).matcher(url.trim()).find();
    }

    /**
     * Extract the YouTube ID of the URL.
     *
     * @param url the YouTube URL.
     * @return the YouTube ID if successfully matched.
     * Possible for youtube links looking like:
     * [https://]youtu.be/<id>
     * [https://]youtube.com/<id>
     * or, excluding cookies:
     * [https://]youtube-nocookie.com/<id>
     */
    public static String extractYoutubeId(String url) {
        if (url == null) {
            return null;
        }

        // Captures the eleven-character ID after youtu.be/, or after the first delimiter in a
        // youtube.com or youtube-nocookie.com URL that is followed by eleven word characters or
        // hyphens.
        String pattern = "(?:youtu\\.be/|youtube(?:-nocookie)?\\.com\\S*?[^\\w\\s-])([\\w-]{11})";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }

        return null;
    }
}
