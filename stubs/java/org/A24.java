// Stand-in for an obfuscated class of the network library (cannot be had): the persistent TLS
// client-session cache that CacheUtil installs into the platform's session context (SDK 19-27).
// It hands each call to clean.SslSessionCache.
package org;

import com.android.org.conscrypt.SSLClientSessionCache;

import javax.net.ssl.SSLSession;

import clean.SslSessionCache;

public class A24 implements SSLClientSessionCache {
    @Override
    public byte[] getSessionData(String host, int port) {
        return SslSessionCache.getSession(host, port);
    }

    @Override
    public void putSessionData(SSLSession session, byte[] data) {
        SslSessionCache.putSession(session, data);
    }
}
