/*
 * Tests the main screen's connect button against a running service, the backend and local servers.
 * A tap asks for VPN consent; connect answers it, waits for state 5, then the first test checks
 * the label, progress dialog, connect count, flag icon and that traffic really passes through the
 * local SOCKS port. Other tests cover the second tap that disconnects, no reachable server,
 * refused consent and a refused tun, checking states, labels, counters and the processes left
 * running. Processes are counted by appProcesses, which leaves out the servers the test itself
 * started.
 */
package com.sydeto.ui.view;

import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.calbenia.MainActivity;
import com.calbenia.R;
import com.calbenia.vpn.util.CountPref;
import com.calbenia.vpn.util.RegionUtil;
import com.sun.net.httpserver.HttpServer;
import com.sydeto.IShadowSocksServiceCallback;
import com.sydeto.service.binder.SockManager;
import com.sydeto.util.pref.LaunchPref;
import com.sydeto.util.vpn.LaunchUtil;

import host.Backend;
import host.Phone;
import host.ShadowVpnServiceBuilder;
import host.VpnServers;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisConnectViewTest {
    private static final Duration TIMEOUT = Duration.ofSeconds(20);
    /**
     * Class rule, so the backend is shared by every test while the servers restart per test.
     */
    @ClassRule
    public static final Backend.Serving backend = new Backend.Serving();
    private VpnServers servers;
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private TextView action;


    @Before
    public void openMainScreen() throws Exception {
        servers = VpnServers.start();
        app = RuntimeEnvironment.getApplication();
        Phone.startVpnService(app);
        LaunchUtil.loadServerList(true);
        // The screen is built only after four rows exist, so a tap has servers to choose from.
        Phone.idleUntil(TIMEOUT, () -> LaunchUtil.getServerListForAdapter().size() == 4);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The button whose text the tests read to follow the connection state.
        action = main.findViewById(R.id.main_action);
    }

    @After
    public void stopVpn() throws Exception {
        SockManager.serviceStop();
        servers.stop();
    }

    @Test
    public void tapConnectsToTheFastestServerAfterConsent() throws Exception {
        connect();
        assertEquals(main.getString(R.string.state_tips_connected), action.getText().toString());
        // The latest dialog is the connect progress; it must be closed and have moved past 0.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertTrue(progress.getProgress() > 0);
        assertEquals(1, CountPref.getConnectCount());
        // Three service processes run once connected.
        assertEquals(3, appProcesses().size());
        Bitmap flag = ((BitmapDrawable) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_flag).getIcon()).getBitmap();
        // The toolbar flag icon must be the same bitmap as the drawable for the stored region
        // name.
        assertTrue(flag.sameAs(((BitmapDrawable) RegionUtil.getRegionDrawable(app, LaunchPref.getRegionName())).getBitmap()));

        // Port 0 lets the system pick a free port; the handler sends exactly the 5 bytes it
        // declared.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        page.start();
        // The socket goes through the SOCKS port 2769 on loopback, so the request only reaches the
        // page if the local proxy forwards it.
        try (Socket socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 2769)))) {
            socket.setSoTimeout(5000);
            socket.connect(new InetSocketAddress("127.0.0.1", page.getAddress().getPort()));
            OutputStream os = socket.getOutputStream();
            // HTTP/1.0 makes the server close after one answer, so readAllBytes below ends.
            os.write("GET / HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            InputStream is = socket.getInputStream();
            // The reply must end with the blank line closing the headers, then the body.
            assertTrue(new String(is.readAllBytes(), StandardCharsets.UTF_8).endsWith("\r\n\r\nhello"));
        } finally {
            page.stop(0);
        }
        TextView useTime = main.findViewById(R.id.main_use_time);
        // The used-time label moves off 00:00 only while the connection is being counted.
        Phone.idleUntil(TIMEOUT, () -> !useTime.getText().toString().equals("00:00"));

        // closing the screen while connected stops counting the used time
        controller.pause().stop().destroy();
        long used = CountPref.getUsedTime();
        Thread.sleep(1500);
        // After 1.5 s of real time the stored used time has not grown.
        assertEquals(used, CountPref.getUsedTime());
    }

    @Test
    public void secondTapDisconnectsAndEndsTheProcesses() throws Exception {
        connect();
        action.performClick();
        // Both the state and the processes must be gone before the label is checked.
        Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == 2 && appProcesses().isEmpty());
        assertEquals(main.getString(R.string.state_tips_disconnected), action.getText().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the "VPN stopped" notification in place of the speed one
        assertEquals(1, shadowOf(notifications).size());
        // The one notification left is 1025, carrying the stop text.
        assertEquals(main.getString(R.string.notification_vpn_stop),
                shadowOf(shadowOf(notifications).getNotification(1025)).getContentText().toString());
        TextView useTime = main.findViewById(R.id.main_use_time);
        String used = useTime.getText().toString();
        Thread.sleep(1500);
        Phone.idle(Duration.ZERO);
        // Idling after 1.5 s runs any pending UI update, and the label must still show the same
        // time.
        assertEquals(used, useTime.getText().toString());
    }

    @Test
    public void noServerReachableLeavesTheButtonDisconnected() throws Exception {
        // With the servers down no server can answer.
        servers.stop();
        action.performClick();
        // Right after the tap the label shows connecting, before any result.
        assertEquals(main.getString(R.string.state_tips_connecting), action.getText().toString());
        Phone.idleUntil(TIMEOUT, () -> action.getText().toString().equals(main.getString(R.string.state_tips_disconnected)));
        assertEquals(2, SockManager.getState());
        assertTrue(appProcesses().isEmpty());
    }

    @Test
    public void refusedConsentEndsInThePermissionStateThenDisconnected() throws Exception {
        // Records each state in the order the service reports it.
        List<Integer> states = new ArrayList<>();
        SockManager.registerCallback(new IShadowSocksServiceCallback.Stub() {
            @Override
            public void stateChanged(int state, String msg) {
                states.add(state);
            }

            @Override
            public void trafficUpdated(int profileId, long txRate, long rxRate, long txTotal, long rxTotal) {
            }

            @Override
            public void trafficPersisted(int profileId) {
            }
        });
        action.performClick();
        // The consent screen has been started once an activity is waiting.
        Phone.idleUntil(TIMEOUT, () -> shadowOf(app).peekNextStartedActivity() != null);
        Phone.answerConsent(app, false);
        Phone.idleUntil(TIMEOUT, () -> states.contains(2));
        // Refusing gives exactly 3, then 1, then 2.
        assertEquals(Arrays.asList(3, 1, 2), states);
        assertEquals(main.getString(R.string.state_tips_disconnected), action.getText().toString());
    }

    @Test
    public void refusedTunEndsInTheErrorStateAndTheNextTapConnects() throws Exception {
        // A null prepare result skips consent, so the tap goes straight to building the tun.
        ShadowVpnService.setPrepareResult(null);
        ShadowVpnServiceBuilder.setEstablishRefused(true);
        action.performClick();
        // The refused establish ends in state -1 and counts one error, shown at the end of the
        // error label.
        Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == -1);
        assertEquals(1, CountPref.getErrorCount());
        assertTrue(((TextView) main.findViewById(R.id.main_error_count)).getText().toString().endsWith(" 1"));

        // the processes that the failed start left are ended by the next one
        ShadowVpnServiceBuilder.setEstablishRefused(false);
        action.performClick();
        Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == 5);
        // The three processes run again after the second tap.
        assertEquals(3, appProcesses().size());
    }

    /**
     * Connects the way a user would: taps, waits for the consent activity, accepts it, waits for
     * state 5, then idles once more so the screen's posted updates have run.
     */
    private void connect() throws Exception {
        action.performClick();
        Phone.idleUntil(TIMEOUT, () -> shadowOf(app).peekNextStartedActivity() != null);
        Phone.answerConsent(app, true);
        Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == 5);
        Phone.idle(Duration.ZERO);
    }

    /**
     * What the service runs (ss-local, tun2socks, overture), not the VPN servers.
     */
    private static List<String> appProcesses() {
        List<String> commands = new ArrayList<>();
        ProcessHandle.current().descendants().forEach(p -> {
            String command = p.info().commandLine().orElse("");
            // Commands containing ss-server belong to the servers the test started, so they are
            // left out.
            if (!command.contains("ss-server")) {
                commands.add(command);
            }
        });
        return commands;
    }
}
