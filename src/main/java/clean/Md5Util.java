/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters, or an empty string if MD5 or UTF-8 is unavailable.
 */
package clean;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * A null str throws NullPointerException, which neither catch handles.
     */
    public static String md5(String str) {
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算md5函数
            md.update(str.getBytes("UTF-8"));
            byte[] input = md.digest();
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < input.length; offset++) {
                // Java bytes are signed, so -1 becomes 255, written "ff"; values below 16 get a
                // leading zero, so 10 gives "0a".
                int i = input[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
