package local.android.net;

/**
 * Stand-in for the renamed copy of the platform's hidden network helpers (no registry serves it):
 * normalises an MMSC or proxy address read from the APN table.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * Trims the address and strips the leading zeros of each part of a dotted IPv4 address, which
     * APN tables often carry ("010.000.000.001" becomes "10.0.0.1"); host names and URLs are kept,
     * with the address part of a URL normalised the same way. Null stays null.
     */
    public static String normalizeAddress(String address) {
        if (address == null) {
            return null;
        }
        String s = address.trim();
        int start = s.indexOf("://") >= 0 ? s.indexOf("://") + 3 : 0;
        int end = start;
        while (end < s.length() && s.charAt(end) != '/' && s.charAt(end) != ':') {
            end++;
        }
        String host = s.substring(start, end);
        if (!host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return s;
        }
        StringBuilder trimmed = new StringBuilder();
        for (String part : host.split("\\.")) {
            if (trimmed.length() > 0) {
                trimmed.append('.');
            }
            trimmed.append(Integer.parseInt(part));
        }
        return s.substring(0, start) + trimmed + s.substring(end);
    }
}
