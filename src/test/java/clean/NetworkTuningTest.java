/*
 * Robolectric tests for the OkHttp tuning layer, run against a local HTTP server. With the cloud
 * switch on, one call is timed through the event listener factory, and its host address is stored
 * through the DNS hook and later preferred. A TLS session stored by host and port can also be
 * found again. With the switch off, lookups pass through and nothing is kept.
 */
package clean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSession;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zeus.CallMetrics;

@RunWith(RobolectricTestRunner.class)
public class NetworkTuningTest {
    private HttpServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free loopback port, which is read back through
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "/");
            // A length of -1 sends no body; the redirect points at the root handler.
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        server.createContext("/", exchange -> {
            byte[] body = "hello".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void callIsTimedAndItsHostAddressAndTlsSessionAreCached() throws Exception {
        // The cloud config turns the cache on (its default leaves it off).
        context.getSharedPreferences("cloud_config", 0).edit().putString("", "1").commit();
        List<CallMetrics> calls = new CopyOnWriteArrayList<>();
        // Every finished call's metrics are appended here; a copy-on-write list allows appends
        // from another thread while the test reads.
        TimingEventListener.addListener(calls::add);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Every lookup the client makes goes through DnsCache together with the system result, and
        // this is how the address gets stored.
        OkHttpClient client = new OkHttpClient.Builder()
                .eventListenerFactory(new EventListenerFactory(true))
                .dns(host -> DnsCache.selectAddresses(url, host, Dns.SYSTEM.lookup(host)))
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals("hello", response.body().string());
        }

        // One call gives exactly one metrics record.
        assertEquals(1, calls.size());
        CallMetrics call = calls.get(0);
        assertEquals(200, call.response.code());
        CallMetrics.ConnectionMetrics connection = call.connections.get(0);
        assertEquals(server.getAddress().getPort(), connection.dns.get(0).address.getPort());
        // Five bytes, the length of the body "hello".
        assertEquals(5, connection.requests.get(0).responseBytes);
        assertTrue(call.end >= call.start && connection.released >= 0);
        // a call that follows a redirect is timed once, to its last response
        client.newCall(new Request.Builder().url(url + "moved").build()).execute().close();
        assertEquals(200, calls.get(1).response.code());

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        assertEquals(Arrays.asList(loopback), DnsCache.loadAddresses("127.0.0.1"));
        // The stored address takes one file in the cache directory.
        assertEquals(1, CacheUtil.cacheDir().list().length);
        // The cached address wins over others the lookup offers.
        assertEquals(Arrays.asList(loopback), DnsCache.selectAddresses(url, "127.0.0.1",
                Arrays.asList(InetAddress.getByName("127.0.0.2"), loopback)));

        byte[] session = {1, 2, 3};
        SslSessionCache.putSession(session("127.0.0.1", 443), session);
        byte[] found = null;
        // Polls up to 200 times at 10 ms intervals, about two seconds in all, so the check holds
        // whether the session is stored at once or later.
        for (int i = 0; i < 200 && found == null; i++) {
            Thread.sleep(10);
            found = SslSessionCache.getSession("127.0.0.1", 443);
        }
        assertArrayEquals(session, found);
        // Sessions are keyed by host and port, so a different port finds nothing.
        assertNull(SslSessionCache.getSession("127.0.0.1", 444));
    }

    @Test
    public void withTheCacheOffLookupsPassThroughAndNothingIsStored() throws Exception {
        List<InetAddress> found = Arrays.asList(InetAddress.getByName("127.0.0.1"));
        // With the cache off, the very list passed in comes back.
        assertSame(found, DnsCache.selectAddresses("http://127.0.0.1/", "127.0.0.1", found));
        assertNull(DnsCache.loadAddresses("127.0.0.1"));
        assertNull(SslSessionCache.getSession("127.0.0.1", 443));
    }

    private static SSLSession session(String host, int port) {
        // Proxy session that answers getPeerHost and getPeerPort from the arguments and returns
        // null for every other method.
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerHost") ? host
                        : method.getName().equals("getPeerPort") ? (Object) port : null);
    }
}
