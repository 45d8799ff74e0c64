/*
 * Encrypts text with an RSA public key that is loaded once from the asset rsa_public_key.pem, and
 * returns URL-safe Base64, or null on any failure. getPublicKey parses the PEM and caches the key
 * in a static field, which encrypt then reads for the modulus size. encrypt splits the UTF-8 bytes
 * into blocks small enough for PKCS#1 padding and concatenates the encrypted blocks.
 */
package clean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
    /**
     * Created on first use and kept, then re-initialized with the key on every encrypt call.
     */
    private static Cipher cipher;
    private static RSAPublicKey publicKey;

    /**
     * 加密长度有限制，每次能加密的最大长度为(密钥位数/8 - 11)；对于1024bit的密钥，最大能加密的长度为117字节。
     * 如果要加密的明文较长，分段加密，然后将每段加密后的密文拼接成最终的密文。
     */
    public static String encrypt(Context context, String text) {
        if (TextUtils.isEmpty(text) || getPublicKey(context) == null) return null;

        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            }
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(context));
            byte[] data = text.getBytes("UTF-8");
            // For example, a 2048-bit modulus gives 256 - 11 = 245 bytes. 300 bytes of text become
            // blocks of 245 and 55 bytes, each encrypting to 256 bytes, so the output is 512
            // bytes.
            int maxEncryptBlock = publicKey.getModulus().bitLength() / 8 - 11;

            byte[] resultData;
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > maxEncryptBlock) {
                    cache = cipher.doFinal(data, offSet, maxEncryptBlock);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * maxEncryptBlock;
            }
            resultData = out.toByteArray();
            out.close();
            byte[] en = Base64.encode(resultData, Base64.URL_SAFE);
            // Base64 without NO_WRAP inserts line breaks, so they are stripped to leave a single
            // line.
            return new String(en, "UTF-8").replaceAll("\n", "");
        } catch (Exception e) {
            return null;
        }
    }


    public static PublicKey getPublicKey(Context context) {
        // Only a key that parsed is cached; after a failure, each call reads the asset again.
        if (publicKey != null) return publicKey;
        String result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources()
                    .getAssets().open("rsa_public_key.pem"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";

            while ((line = bufReader.readLine()) != null) {
                result += line + "\n";
            }
            bufReader.close();
        } catch (Exception e) {
        }

        // 读取文件失败
        if (TextUtils.isEmpty(result)) return null;

        try {
            // 去头、尾
            String key = result.replace("-----BEGIN PUBLIC KEY-----\n", "");
            key = key.replace("-----END PUBLIC KEY-----", "");
            // After the header and footer are removed, what remains is the Base64 of an X.509
            // SubjectPublicKeyInfo, which X509EncodedKeySpec expects.
            byte[] data = Base64.decode(key, Base64.DEFAULT);
            publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").
                    generatePublic(new X509EncodedKeySpec(data));
            return publicKey;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
        }
        return null;
    }
}
