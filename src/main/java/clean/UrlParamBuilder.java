/*
 * Appends device identifiers to a URL as query parameters: the device id, its MD5 hash and the
 * Android id, each passed through RsaEncryptor.encrypt, become im, imMd5 and aid. A value that
 * comes back empty is left out.
 */
package clean;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class UrlParamBuilder {
    public static String appendParams(String url, Context context) {
        String generatedUrl = "";
        Uri uri = Uri.parse(url);
        try {
            String src = DeviceInfo.getDeviceId(context);
            String use_im = RsaEncryptor.encrypt(context, src);
            String use_immd5 = RsaEncryptor.encrypt(context, Md5Util.md5(src));
            String use_aid = RsaEncryptor.encrypt(context, DeviceInfo.getAndroidId(context));
            Uri.Builder builder = uri.buildUpon();
            if (!TextUtils.isEmpty(use_im)) {
                builder.appendQueryParameter("im", use_im);
            }
            if (!TextUtils.isEmpty(use_immd5)) {
                builder.appendQueryParameter("imMd5", use_immd5);
            }
            if (!TextUtils.isEmpty(use_aid)) {
                builder.appendQueryParameter("aid", use_aid);
            }
            generatedUrl = builder.build().toString();
        } catch (Exception ignored) {
        }
        return generatedUrl;
    }
}
