/*
 * Decodes as UTF-8; malformed byte sequences become replacement characters rather than errors.
 */
package clean;

import java.nio.charset.StandardCharsets;

/**
 * Turns the bytes it is given into text as they are; it undoes no encoding.
 */
public class StringDecoder {
    public static String decode(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
