// Stand-in for the in-house network-metrics library (org.zeus), which cannot be had: it only
// records the times and values it is handed, per call, connection, DNS/connect step and request.
package org.zeus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CallMetrics {
    public final boolean enabled;
    public Call call;
    public long start, end = -1;
    public Response response;
    public IOException failure;
    public final List<ConnectionMetrics> connections = new ArrayList<>();

    public CallMetrics(boolean enabled) {
        this.enabled = enabled;
    }

    public void onCallStart(Call call, long t) { this.call = call; start = t; }
    public void setResponse(Response response) { this.response = response; }
    public void onCallEnd(long t) { end = t; }
    public void onCallFailed(IOException e, long t) { failure = e; end = t; }

    public ConnectionMetrics newConnection() {
        ConnectionMetrics c = new ConnectionMetrics();
        connections.add(c);
        return c;
    }

    public static class ConnectionMetrics {
        public long acquired = -1, released = -1;
        public final List<DnsMetrics> dns = new ArrayList<>();
        public final List<RequestMetrics> requests = new ArrayList<>();

        public DnsMetrics newDnsMetrics() { DnsMetrics d = new DnsMetrics(); dns.add(d); return d; }
        public RequestMetrics newRequestMetrics() { RequestMetrics r = new RequestMetrics(); requests.add(r); return r; }
        public void onAcquired(long t) { acquired = t; }
        public void onReleased(long t) { released = t; }
    }

    public static class DnsMetrics {
        public long dnsStart = -1, dnsEnd = -1, connectStart = -1, secureStart = -1, secureEnd = -1, connectEnd = -1;
        public InetSocketAddress address;
        public Proxy proxy;

        public void onDnsStart(long t) { dnsStart = t; }
        public void onDnsEnd(long t) { dnsEnd = t; }
        public void onConnectStart(long t, InetSocketAddress a, Proxy p) { connectStart = t; address = a; proxy = p; }
        public void onSecureConnectStart(long t) { secureStart = t; }
        public void onSecureConnectEnd(long t) { secureEnd = t; }
        public void onConnectEnd(long t) { connectEnd = t; }
    }

    public static class RequestMetrics {
        public long acquired = -1, released = -1, headersStart = -1, headersEnd = -1, bodyStart = -1, bodyEnd = -1;
        public long responseHeadersStart = -1, responseHeadersEnd = -1, responseBodyStart = -1, responseBodyEnd = -1;
        public long requestBytes, responseBytes;
        public Response response;

        public void onConnectionAcquired(long t) { acquired = t; }
        public void onConnectionReleased(long t) { released = t; }
        public void onRequestHeadersStart(long t) { headersStart = t; }
        public void onRequestHeadersEnd(long t) { headersEnd = t; }
        public void onRequestBodyStart(long t) { bodyStart = t; }
        public void onRequestBodyEnd(long bytes, long t) { requestBytes = bytes; bodyEnd = t; }
        public void onResponseHeadersStart(long t) { responseHeadersStart = t; }
        public void onResponseHeadersEnd(Response r, long t) { response = r; responseHeadersEnd = t; }
        public void onResponseBodyStart(long t) { responseBodyStart = t; }
        public void onResponseBodyEnd(long bytes, long t) { responseBytes = bytes; responseBodyEnd = t; }
    }
}
