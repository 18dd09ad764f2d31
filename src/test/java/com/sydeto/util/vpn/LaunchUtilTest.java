/*
 * Tests how LaunchUtil loads the server list from the backend, caches its raw answer in LaunchPref
 * and builds the adapter rows, and how VpnServerHelper's deep check judges a server. load runs one
 * request and waits for its callback; forgetLoadedList clears the list held in a static field so
 * the next read must rebuild it, as in a new process. The cache test swaps the backend for one
 * giving an error answer and checks that the cache, the selected region and the list survive it.
 */
package com.sydeto.util.vpn;

import com.sydeto.model.Vpn;
import com.sydeto.model.VpnConfig;
import com.sydeto.model.Vps;
import com.sydeto.util.pref.LaunchPref;
import com.calbenia.http.model.JsonGlobalResult;

import host.Backend;
import host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchUtilTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // Each test starts with no list in memory.
        forgetLoadedList();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void loadsTheListFromTheBackendDecodedAndCachesTheRawAnswer() throws Exception {
        // load returns the holder after a callback ran; get gives the response, or null when the
        // call failed.
        Response<JsonGlobalResult<List<VpnConfig>>> response = load().get();

        List<VpnConfig> configs = response.body().data;
        assertEquals(3, configs.size());
        assertEquals("US", configs.get(0).vps.countryId);
        assertEquals("127.0.0.1", configs.get(0).mList.get(0).ip);
        assertEquals(18388, configs.get(0).mList.get(0).remotePort);
        assertEquals("aes-256-gcm", configs.get(0).mList.get(0).method);
        assertEquals(1, configs.get(0).mList.get(0).vpsId);
        // The raw answer is what is cached, so it still holds the "datas" key.
        assertTrue(LaunchPref.getServerData().contains("\"datas\""));

        List<VpnConfig> rows = LaunchUtil.getServerListForAdapter();
        assertEquals(4, rows.size());
        // Three configs give four rows: one extra first row without a vps, then the configs.
        assertNull(rows.get(0).vps);
        assertEquals("DE", rows.get(3).vps.countryId);
    }

    @Test
    public void afterARestartWithoutBackendTheListComesFromTheCache() throws Exception {
        load();
        backend.stop();
        // an error answer leaves the cached list
        String cached = LaunchPref.getServerData();
        MockWebServer failing = new MockWebServer();
        failing.enqueue(new MockResponse().setBody("{\"code\":\"1\"}"));
        // Listening on the port from the http.proxyPort property sends the next load to this
        // server, which answers code "1".
        failing.start(InetAddress.getLoopbackAddress(), Integer.getInteger("http.proxyPort"));
        load();
        failing.shutdown();
        assertEquals(cached, LaunchPref.getServerData());
        // Clearing the memory list makes the rows below come from the cached answer.
        forgetLoadedList();
        LaunchPref.setRegionName("JP");

        List<VpnConfig> rows = LaunchUtil.getServerListForAdapter();
        assertEquals(4, rows.size());
        assertEquals("JP", rows.get(2).vps.countryId);
        assertEquals(18389, rows.get(2).mList.get(0).remotePort);
        // The row for the stored region JP is the only one checked.
        assertTrue(rows.get(2).check);
        assertTrue(!rows.get(1).check && !rows.get(3).check);

        // a failed reload keeps the list
        assertEquals(null, load().get());
        assertEquals(4, LaunchUtil.getServerListForAdapter().size());
    }

    @Test
    public void theDeepCheckCountsOnlyAServerThatAnswers() throws Exception {
        // In deep mode an empty answer does not count and a one-byte answer does.
        assertNull(deepCheck(new byte[0]));
        assertNotNull(deepCheck(new byte[]{1}));
    }

    /** Finds the best server in deep mode among one that answers with these bytes, then closes. */
    private static Vpn deepCheck(final byte[] answer) throws Exception {
        // Port 0 picks a free port, with a backlog of 1, on loopback only.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                // Reads up to 64 bytes of the probe, writes the answer and closes the socket on
                // leaving the block.
                socket.getInputStream().read(new byte[64]);
                socket.getOutputStream().write(answer);
            } catch (IOException ignored) {
            }
        }).start();
        VpnConfig config = new VpnConfig();
        config.vps = new Vps();
        config.vps.id = 1;
        Vpn vpn = new Vpn();
        vpn.ip = "127.0.0.1";
        vpn.remotePort = server.getLocalPort();
        vpn.vpsId = 1;
        config.mList = Collections.singletonList(vpn);
        final AtomicReference<Vpn> best = new AtomicReference<>();
        final AtomicBoolean over = new AtomicBoolean();
        // Each report overwrites best and over, so the values read afterwards come from the last
        // one.
        VpnServerHelper.findBestVpn(Collections.singletonList(config), true, (done, bestVpn, current, total) -> {
            best.set(bestVpn);
            over.set(done);
        });
        // Waits up to 10 s for a report marking the search done.
        Phone.idleUntil(Duration.ofSeconds(10), over::get);
        server.close();
        return best.get();
    }

    private static AtomicReference<Response<JsonGlobalResult<List<VpnConfig>>>> load() throws InterruptedException {
        final AtomicReference<Response<JsonGlobalResult<List<VpnConfig>>>> answer = new AtomicReference<>();
        // Set by either callback, so the wait also ends on failure.
        final AtomicReference<Boolean> done = new AtomicReference<>(false);
        LaunchUtil.loadServerList(new Callback<JsonGlobalResult<List<VpnConfig>>>() {
            @Override
            public void onResponse(Call<JsonGlobalResult<List<VpnConfig>>> call, Response<JsonGlobalResult<List<VpnConfig>>> response) {
                answer.set(response);
                done.set(true);
            }

            @Override
            public void onFailure(Call<JsonGlobalResult<List<VpnConfig>>> call, Throwable t) {
                done.set(true);
            }
        });
        Phone.idleUntil(Duration.ofSeconds(20), done::get);
        return answer;
    }

    /** A new process starts without the list it loaded before. */
    static void forgetLoadedList() throws Exception {
        // Reflection on the private static serverList; a null target works because the field is
        // static.
        Field field = LaunchUtil.class.getDeclaredField("serverList");
        field.setAccessible(true);
        field.set(null, null);
    }
}
