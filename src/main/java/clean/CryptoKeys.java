/*
 * Supplies a fixed codec key and an MD5 helper that renders digests as hex.
 */
package clean;

import java.security.MessageDigest;

/**
 * The key of the weather query codec (CryptoUtils), shared with the weather server, and an MD5
 * hash.
 */
public class CryptoKeys {
    private static final String QUERY_KEY = "weather-query-v2";

    public static String getKey() {
        return QUERY_KEY;
    }

    /**
     * Lowercase hex MD5 of the bytes.
     */
    public static String hash(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Each byte becomes two hex digits, so a successful result always has 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A failure gives an empty string instead of an exception.
            return "";
        }
    }
}
