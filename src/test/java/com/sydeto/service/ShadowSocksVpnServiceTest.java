/*
 * Drives the VPN service end to end: servers start for each test, the server list is loaded, and
 * the VPN is connected through LaunchUtil.startVpn. Tests then check the notifications the service
 * posts, the per-app allowed list and the native processes it runs for each DNS setting, and the
 * connection time limit with its toast and screen. SockManager.getState is polled for 5 after each
 * connect and for 2 after each stop. Every test ends by stopping the service and then the servers.
 */
package com.sydeto.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.calbenia.MainActivity;
import com.calbenia.R;
import com.sydeto.service.binder.SockManager;
import com.sydeto.util.pref.ProxyPref;
import com.sydeto.util.pref.SettingPref;
import com.sydeto.util.vpn.LaunchUtil;
import com.sydeto.util.vpn.ProxyAppsUtil;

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
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShadowSocksVpnServiceTest {
    /**
     * Upper bound on each idleUntil wait.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(20);
    @ClassRule
    public static final Backend.Serving backend = new Backend.Serving();
    private VpnServers servers;
    private Application app;
    private ShadowNotificationManager notifications;


    @Before
    public void startServiceWithConsent() throws Exception {
        servers = VpnServers.start();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Phone.startVpnService(app);
        // A null prepare result makes VpnService.prepare return null, so connecting needs no
        // consent screen.
        ShadowVpnService.setPrepareResult(null);
        LaunchUtil.loadServerList(true);
        // Waits until the loaded list gives four rows, so connect has servers to pick from.
        Phone.idleUntil(TIMEOUT, () -> LaunchUtil.getServerListForAdapter().size() == 4);
    }

    @After
    public void stopVpn() throws Exception {
        SockManager.serviceStop();
        servers.stop();
    }

    @Test
    public void tappingTheStoppedNotificationOpensTheHomeScreenWhichConnectsAgain() throws Exception {
        connect();
        // 1024 is the id of the notification whose text shows the two rates, both "0.0" right
        // after connecting.
        Notification speed = notifications.getNotification(1024);
        assertEquals(app.getString(R.string.core_service_connection_info_notification_content, "0.0", "0.0"),
                speed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        SockManager.stop();
        Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == 2);
        // The notification with id 1025 is read only after the state has reached 2.
        Notification stopped = notifications.getNotification(1025);
        // Sending its content intent starts an activity, which must resolve to MainActivity.
        stopped.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        // Building that activity from the same intent brings the state back to 5 with no tap.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == 5);
    }

    @Test
    public void perAppProxyAndDnsForwardingSetInTheAppAreHonouredByTheService() throws Exception {
        install("com.android.chrome", 0);
        // FLAG_SYSTEM marks this package as a system app; it is not in the selection below.
        install("com.android.systemui", ApplicationInfo.FLAG_SYSTEM);
        ProxyPref.setProxyApps(app, true);
        ProxyAppsUtil.setProxyAppsPkgNames(app, new LinkedHashSet<>(Collections.singletonList("com.android.chrome")));
        connect();
        // The allowed list holds the selected package and also the system one, in that order.
        assertEquals(Arrays.asList("com.android.chrome", "com.android.systemui"), ShadowVpnServiceBuilder.getAllowedApplications());
        // DNS forwarding off: overture runs and tun2socks sends DNS to it
        assertEquals(1, commands("liboverture.so").size());
        // With forwarding off, tun2socks is given the DNS gateway on port 2822.
        assertTrue(commands("libtun2socks.so").get(0).contains("--dnsgw 127.0.0.1:2822"));

        SockManager.stop();
        // Waiting for every ".so" process to end keeps the second connect from seeing the first
        // run's commands.
        Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == 2 && commands(".so").isEmpty());
        SettingPref.setDNSForwarding(app, true);
        ProxyPref.setProxyApps(app, false);
        connect();
        // With per-app proxy off no application is added to the builder's allowed list.
        assertTrue(ShadowVpnServiceBuilder.getAllowedApplications().isEmpty());
        assertTrue(commands("liboverture.so").isEmpty());
        assertFalse(commands("libtun2socks.so").get(0).contains("--dnsgw"));
    }

    @Test
    public void theConnectionTimeLimitStopsTheVpnWithItsToastAndScreen() throws Exception {
        connect();
        // A 3000 ms limit with the check flag false.
        SockManager.startConnectedCounterToStopVPN(3000, false);
        long remain = SockManager.getVPNConnectedInSampleRemainSeconds();
        // Some time may already have passed since the counter started, so any value from 0 to 3 is
        // accepted.
        assertTrue(remain >= 0 && remain <= 3);

        // Idling past the 3 s lets the limit run out before waiting for the stop.
        Phone.idle(Duration.ofSeconds(3));
        Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == 2);
        assertEquals(app.getString(R.string.vpn_stop_for_not_enough_time), ShadowToast.getTextOfLatestToast());
        Intent screen = shadowOf(app).getNextStartedActivity();
        // The screen opened on stop is addressed by an action built from the package name and must
        // resolve to MainActivity.
        assertEquals(app.getPackageName() + ".state_disconnected_for_point_not_enough", screen.getAction());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(screen, 0).activityInfo.name);
    }

    /**
     * Starts the VPN with callbacks that do nothing and waits, within TIMEOUT, for state 5.
     */
    private void connect() throws Exception {
        LaunchUtil.startVpn(false, new LaunchUtil.LaunchCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCallback(boolean over, boolean hasVpn, int current, int total) {
            }
        });
        Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == 5);
    }

    /**
     * Registers a package with the shadow package manager so the service sees it as installed;
     * flags decide whether it is a system app.
     */
    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The command lines of the processes the service runs whose command has the given part. */
    private static List<String> commands(String part) {
        // Walks every descendant of the test JVM, reading an empty command where the line is
        // unavailable, so a part like ".so" matches any command naming a shared library.
        return ProcessHandle.current().descendants().map(p -> p.info().commandLine().orElse(""))
                .filter(command -> command.contains(part)).collect(Collectors.toList());
    }
}
