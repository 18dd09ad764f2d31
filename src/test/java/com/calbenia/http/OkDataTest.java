/*
 * Tests OkData's service creation. One test checks which base URL the HOST annotation yields for
 * each env value passed to init. The other checks, on a local MockWebServer, what the request
 * interceptors add and how often they try. Requests reach the mock server because http.proxyPort
 * is pointed at its port. The After method resets init to env 0 and restores that property, so
 * later tests see the original settings.
 */
package com.calbenia.http;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class OkDataTest {

    @HOST(releaseUrl = "http://release.vpn-service.example/",
            preUrl = "http://pre.vpn-service.example/",
            testUrl = "")
    interface Hosts {
        @GET("ping")
        Call<String> ping();

        @GET("ping?pkgname=given")
        Call<String> pingWithPackage();
    }

    interface NoHost {
        @GET("ping")
        Call<String> ping();
    }

    /**
     * Read when the test instance is built so resetEnv can put the proxy port back after a test
     * changes it.
     */
    private final String proxyPort = System.getProperty("http.proxyPort");

    @After
    public void resetEnv() {
        OkData.init(RuntimeEnvironment.getApplication(), 0, null);
        System.setProperty("http.proxyPort", proxyPort);
    }

    @Test
    public void createPicksTheUrlOfTheEnvAndFallsBackToRelease() {
        // Env 1 selects the preUrl of the HOST annotation.
        OkData.init(RuntimeEnvironment.getApplication(), 1, null);
        assertEquals("pre.vpn-service.example", OkData.create(Hosts.class).ping().request().url().host());
        // test has no URL, and an unknown env means release
        OkData.init(RuntimeEnvironment.getApplication(), 2, null);
        assertEquals("release.vpn-service.example", OkData.create(Hosts.class).ping().request().url().host());
        OkData.init(RuntimeEnvironment.getApplication(), 7, null);
        assertEquals("release.vpn-service.example", OkData.create(Hosts.class).ping().request().url().host());
        try {
            // An interface without HOST gives create no URL to use, so it throws
            // IllegalStateException.
            OkData.create(NoHost.class);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void signInterceptorSignsAndRetriesANon2xxAnswerThreeTimesInAll() throws Exception {
        final AtomicInteger pings = new AtomicInteger();
        MockWebServer server = new MockWebServer();
        // Only ping requests are counted. The first three get 503, the fourth and later get 200,
        // and any other path gets 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestLine().contains("/ping")) {
                    pings.incrementAndGet();
                    // The count is read after incrementing, so calls 1 to 3 see 503 and call 4
                    // sees 200.
                    return new MockResponse().setResponseCode(pings.get() < 4 ? 503 : 200).setBody("pong");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        try {
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            Response<String> response = OkData.create(Hosts.class).ping().execute();
            // One execute makes three attempts, all answered 503, and the last 503 reaches the
            // caller; three tries in all, not three retries after the first.
            assertEquals(503, response.code());
            assertEquals(3, pings.get());

            // Other requests can reach the server before the ping, so the loop skips to the first
            // ping request before its headers are checked.
            RecordedRequest request = server.takeRequest();
            while (!request.getRequestLine().contains("/ping")) {
                request = server.takeRequest();
            }
            assertEquals("Android", request.getHeader("os"));
            assertEquals("0", request.getHeader("utype"));
            assertNotNull(request.getHeader("deviceid"));
            assertNotNull(request.getHeader("signature"));
            assertNotNull(request.getHeader("version"));
            // The interceptor adds a pkgname query parameter when the caller set none.
            assertEquals("free.vpn.unblock.proxy.hellovpn", HttpUrl.get(request.getRequestLine().split(" ")[1]).queryParameter("pkgname"));

            // the fourth try answers 200; a pkgname that the caller set is kept
            Response<String> ok = OkData.create(Hosts.class).pingWithPackage().execute();
            assertEquals(200, ok.code());
            assertEquals("pong", ok.body());
            // The second call succeeds on its first try, adding exactly one ping to bring the
            // count to four.
            assertTrue(pings.get() == 4);
        } finally {
            server.shutdown();
        }
    }
}
