/*
 * Records timing for one OkHttp call in a CallMetrics tree and reports it to registered listeners
 * when the call ends or fails. Each callback stamps elapsedRealtime and moves a numeric stage
 * forward. setStage notices when the stage goes backward and opens a new connection or request
 * record. DNS and connect times go to the current DNS record and exchange times go to the current
 * request record. Those records are created by earlier callbacks, so OkHttp's usual event order is
 * required.
 */
package clean;

import android.os.SystemClock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.zeus.CallMetrics;
import org.zeus.MetricsListener;

public class TimingEventListener extends EventListener {
    /**
     * Shared by every listener instance; all access goes through blocks synchronized on the list.
     */
    private static final List<MetricsListener> listeners = new ArrayList();
    /**
     * The current connection record. callStart creates the first one and setStage opens more.
     */
    private CallMetrics.ConnectionMetrics connectTracker;
    private CallMetrics.DnsMetrics dnsTracker;
    /**
     * Tells callEnd to skip its report once.
     */
    private boolean redirected;
    private CallMetrics.RequestMetrics requestTracker;
    /**
     * The last stage reached, from 1 at call start to 19 on failure or 20 on end. setStage
     * compares it with the next stage.
     */
    private int stage;
    private final CallMetrics metrics;

    /**
     * callId is not stored; only the enabled flag reaches CallMetrics.
     */
    TimingEventListener(int callId, boolean enabled) {
        this.metrics = new CallMetrics(enabled);
    }

    private static void notifyListeners(CallMetrics callMetrics) {
        // Listeners run on the calling thread while the list lock is held, so a slow listener also
        // delays addListener and other calls' reports.
        synchronized (listeners) {
            Iterator<MetricsListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onEvent(callMetrics);
            }
        }
    }

    public static void addListener(MetricsListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Stage 1 is reached here directly, and the first connection record is made here rather
        // than through setStage.
        setStage(1);
        this.metrics.onCallStart(call, elapsedRealtime);
        this.connectTracker = this.metrics.newConnection();
    }

    // A stage lower than the current one means a connection or request is being reused
    private void setStage(int newStage) {
        int currentStage = this.stage;
        if (newStage < currentStage) {
            // Going from released (18) back to DNS (2) means a follow-up needs a new connection.
            // Going from response body end (17) back to request headers (10) means another request
            // on the same connection.
            if (currentStage == 18 && newStage == 2) {
                this.connectTracker = this.metrics.newConnection();
            } else if (this.stage == 17 && newStage == 10) {
                this.requestTracker = this.connectTracker.newRequestMetrics();
            }
        }
        this.stage = newStage;
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(2);
        // Each DNS lookup gets a new record under the current connection. The connect events that
        // follow write to this record.
        this.dnsTracker = this.connectTracker.newDnsMetrics();
        this.dnsTracker.onDnsStart(elapsedRealtime);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(3);
        this.dnsTracker.onDnsEnd(elapsedRealtime);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(4);
        this.dnsTracker.onConnectStart(elapsedRealtime, inetSocketAddress, proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(5);
        this.dnsTracker.onSecureConnectStart(elapsedRealtime);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(6);
        this.dnsTracker.onSecureConnectEnd(elapsedRealtime);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(8);
        this.dnsTracker.onConnectEnd(elapsedRealtime);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException exception) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, exception);
        this.dnsTracker.onConnectEnd(SystemClock.elapsedRealtime());
        // A retried connectStart lowers the stage to 4 without opening a record, so it writes to
        // this same DNS record.
        setStage(7);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(9);
        this.connectTracker.onAcquired(elapsedRealtime);
        // Each acquired connection opens a request record, which gets the acquire time.
        this.requestTracker = this.connectTracker.newRequestMetrics();
        this.requestTracker.onConnectionAcquired(elapsedRealtime);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Stage 18 marks the release. If a DNS start follows, setStage opens a new connection
        // record.
        setStage(18);
        this.connectTracker.onReleased(elapsedRealtime);
        this.requestTracker.onConnectionReleased(elapsedRealtime);
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Stage 10 right after 17 makes setStage open a new request record before this time is
        // stamped.
        setStage(10);
        this.requestTracker.onRequestHeadersStart(elapsedRealtime);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(11);
        this.requestTracker.onRequestHeadersEnd(elapsedRealtime);
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(12);
        this.requestTracker.onRequestBodyStart(elapsedRealtime);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(13);
        this.requestTracker.onRequestBodyEnd(byteCount, elapsedRealtime);
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(14);
        this.requestTracker.onResponseHeadersStart(elapsedRealtime);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(15);
        // Each response overwrites the stored one, so the last response seen is the one kept.
        this.metrics.setResponse(response);
        this.requestTracker.onResponseHeadersEnd(response, elapsedRealtime);
        // Set by each response, so a redirect that is followed ends on its last response's value.
        this.redirected = response.code() == HttpURLConnection.HTTP_MOVED_PERM;
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(16);
        this.requestTracker.onResponseBodyStart(elapsedRealtime);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(17);
        this.requestTracker.onResponseBodyEnd(byteCount, elapsedRealtime);
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // While the flag is set, the end is neither recorded nor reported; the flag is cleared so
        // a later callEnd does report.
        if (this.redirected) {
            this.redirected = false;
            return;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        setStage(20);
        this.metrics.onCallEnd(elapsedRealtime);
        notifyListeners(this.metrics);
    }

    @Override
    public void callFailed(Call call, IOException exception) {
        super.callFailed(call, exception);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // If the call fails during DNS, the lookup is closed with the failure time so its duration
        // is still recorded.
        if (this.stage == 2) {
            this.dnsTracker.onDnsEnd(elapsedRealtime);
        }
        setStage(19);
        this.metrics.onCallFailed(exception, elapsedRealtime);
        notifyListeners(this.metrics);
    }
}
