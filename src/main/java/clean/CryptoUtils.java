/*
 * encode expects the output of encrypt: each char of the Latin-1 string that encrypt returns maps
 * back to exactly one byte, so encode recovers the cipher bytes unchanged before applying Base64.
 */
package clean;

import android.util.Base64;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The weather query codec: encrypt is AES (ECB, PKCS5 padding) of the UTF-8 text under the MD5 of
 * the key, its bytes carried in an ISO-8859-1 string; encode turns those bytes into Base64
 * without line breaks. The weather server reverses both steps.
 */
public class CryptoUtils {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    public static String encrypt(String text, String key) {
        try {
            // MD5 always yields 16 bytes, so any key text gives an AES-128 key.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return new String(cipher.doFinal(text.getBytes("UTF-8")), LATIN1);
        } catch (Exception e) {
            // Failures surface as an unchecked exception that wraps the cause.
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String data) {
        return Base64.encodeToString(data.getBytes(LATIN1), Base64.NO_WRAP);
    }

    public static void closeQuietly(Closeable closeable) {
        StreamUtils.closeQuietly(closeable);
    }
}
