/*
 * Helpers for Volley requests and responses. addGzipAcceptEncoding puts an Accept-Encoding gzip
 * entry into the caller's header map and returns that same map. readBodyAsString turns a
 * NetworkResponse body into a UTF-8 string, inflating it first when the Content-Encoding header
 * says gzip.
 */
package com.taldario.lock.weather.other;

import clean.CryptoUtils;

import com.android.volley.NetworkResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpBodyUtils {
    public static Map<String, String> addGzipAcceptEncoding(
            Map<String, String> headers) {
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    public static String readBodyAsString(NetworkResponse response)
            throws IOException {
        InputStream gzipInputStream = null;
        // A response with no header map yields null, even if it carries data.
        if (response.headers == null) {
            return null;
        }
        // The match ignores case, so "GZIP" also inflates; any other or missing encoding decodes
        // the raw bytes directly.
        if ("gzip".equalsIgnoreCase(response.headers.get("Content-Encoding"))) {
            gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
        }
        try {
            String result;
            if (gzipInputStream != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
                // bytes is appended in order.
                while ((count = gzipInputStream.read(buffer)) >= 0) {
                    outputStream.write(buffer, 0, count);
                }
                result = new String(outputStream.toByteArray(), "UTF-8");
                try {
                    CryptoUtils.closeQuietly(outputStream);
                } catch (Exception e) {
                }
            } else {
                return new String(response.data, "UTF-8");
            }
            return result;
        } finally {
            CryptoUtils.closeQuietly(gzipInputStream);
        }
    }
}
