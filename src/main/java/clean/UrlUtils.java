/*
 * String helpers for URLs: extract the host or path, strip an http or https prefix, test for an
 * m3u8 path, and resolve a resource URL against a base URL. The host, path and scheme helpers try
 * java.net.URI first. They fall back to plain string handling when parsing fails or yields
 * nothing, so malformed input gives text instead of an exception.
 */
package clean;

import android.text.TextUtils;

import java.net.URI;

public class UrlUtils {
    public static String getHost(String url) {
        if (url == null) {
            return "";
        }
        int endIndex = url.indexOf('/', 8);
        if (endIndex != -1) {
            url = url.substring(0, endIndex);
        }

        URI uri = null;
        try {
            uri = new URI(url);
        } catch (Exception e) {
        }
        String host = null;
        if (uri != null) {
            host = uri.getHost();
        }
        if (host == null) {
            // When URI parsing fails or finds no host, the scheme-stripped text is returned as the
            // host.
            host = stripScheme(url);
        }
        return host;
    }

    public static final String resolveUrl(String host, String resourceUrl) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(resourceUrl)) {
            return resourceUrl;
        }
        if (resourceUrl.startsWith("http")) {
            return resourceUrl;
        } else {
            String protocol = getScheme(host);
            if (resourceUrl.startsWith("/")) {
                return protocol + "://" + UrlUtils.getHost(host) + resourceUrl;
            } else {
                int index = host.indexOf("?");
                if (index > 0) {
                    host = host.substring(0, index);
                }
                if (host.endsWith("/") && host.length() > 1) {
                    host = host.substring(0, host.length() - 1);
                }
                int indx = host.lastIndexOf("/");
                if (indx <= 0) {
                    return resourceUrl;
                } else if (host.regionMatches(indx - 2, "://", 0, 3)) {
                    // The last slash is the scheme's, so the base is a bare host: its root is used.
                    return host + "/" + resourceUrl;
                } else {
                    return host.substring(0, indx + 1) + resourceUrl;
                }
            }
        }
    }

    public static String stripScheme(String url) {

        if (url == null) {
            return null;
        }
        url = url.trim();
        int i = 0;
        if (url.startsWith("http://"))
            i = 7;
        else if (url.startsWith("https://"))
            i = 8;
        try {
            url = url.substring(i);
        } catch (Exception e) {
        }
        return url;
    }


    public static boolean isM3u8(String url) {
        String path = getPath(url);
        if (!TextUtils.isEmpty(path)) {
            // The check ignores case and looks only at the path, so a query after the extension
            // does not hide it.
            if (path.toLowerCase().endsWith(".m3u8")) {
                return true;
            }
        }
        return false;
    }


    public static final String getPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = null;
        try {
            // The fallback takes the text after the first slash past ://, with no leading slash,
            // and only when that slash is not the last character. If parsing fails and the
            // fallback finds nothing, the result is null.
            path = new URI(url).getPath();
        } catch (Exception ex) {
        }
        String result = path;
        if (TextUtils.isEmpty(result)) {
            int indx = url.indexOf("://");
            if (indx > 0) {
                int indx2 = url.substring(indx + 3).indexOf("/");
                if (indx2 > 0 && (indx2 < url.substring(indx + 3).length() - 1)) {
                    result = url.substring(indx + 3).substring(indx2 + 1);
                }
            }
        }
        if (!TextUtils.isEmpty(result) && result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private static final String getScheme(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String scheme = new URI(url).getScheme();
                // A base without a scheme, such as a bare host, takes http below.
                if (scheme != null) {
                    return scheme;
                }
            }
        } catch (Exception ex) {
        }
        return "http";
    }
}
