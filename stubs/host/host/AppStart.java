/*
 * The start: runs the app in Robolectric as a phone would. The application from the manifest, then
 * the launcher SplashActivity; after its 3 s progress, the screen it opens. Each screen reached is
 * printed and saved as a PNG under target/screens/. The backend stand-in serves the server list.
 * With -Dconnect=true, the VPN servers are started too, and on the main screen the connect button
 * is tapped, the consent given, the connected screen saved (MainActivity-connected.png) and the
 * state printed; a second tap disconnects, a tap on the "VPN stopped" notification connects again,
 * and a 3 s connection time limit ends it. With -Dservers=true, the toolbar flag opens the server
 * list, whose rows are printed and saved (ServerListActivity.png).
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calbenia.MainActivity;
import com.calbenia.R;
import com.sydeto.model.Vpn;
import com.sydeto.service.binder.SockManager;
import com.sydeto.state.SockState;
import com.sydeto.util.vpn.LaunchUtil;

import free.vpn.unblock.proxy.hellovpn.SplashActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Binds the VPN service before any activity exists, then walks the screens: each is idled, saved,
 * idled 3 s more, and the activity it started last becomes the next, until one starts none. That
 * last screen is the one the server-list and connect steps work on. The backend rule serves for
 * the whole class, while the VPN servers live only inside connect and are stopped in its finally
 * block, even when a wait there fails after its 30 s limit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private static final Duration TIMEOUT = Duration.ofSeconds(30);
    @ClassRule
    public static final Backend.Serving backend = new Backend.Serving();


    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("reached " + app.getClass().getName());
        Phone.startVpnService(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Activity last = screen;
        while (screen != null) {
            last = screen;
            Phone.idle(Duration.ofMillis(500));
            File shot = Phone.screenshot(screen, new File("target/screens/" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("reached " + screen.getClass().getName() + ", screenshot " + shot.getPath());
            Phone.idle(Duration.ofSeconds(3));
            screen = Phone.follow(screen);
        }
        System.out.println("server list: " + (LaunchUtil.getServerListForAdapter().size() - 1) + " regions");
        if (Boolean.getBoolean("servers")) {
            openServerList(last);
        }
        if (Boolean.getBoolean("connect")) {
            connect(app, last);
        }
    }

    private static void openServerList(Activity main) throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_flag));
        Activity list = Phone.follow(main);
        Phone.idle(Duration.ofMillis(500));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            names.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.region_name)).getText())
                    .append(row.findViewById(R.id.switch_view).getVisibility() == View.VISIBLE ? " (checked)" : "");
        }
        File shot = Phone.screenshot(list, new File("target/screens/" + list.getClass().getSimpleName() + ".png"));
        System.out.println("reached " + list.getClass().getName() + ": " + names + ", screenshot " + shot.getPath());
        list.finish();
    }

    private static void connect(Application app, Activity main) throws Exception {
        VpnServers servers = VpnServers.start();
        try {
            TextView action = main.findViewById(R.id.main_action);
            action.performClick();
            Phone.idleUntil(TIMEOUT, () -> shadowOf(app).peekNextStartedActivity() != null);
            System.out.println("consent asked: " + shadowOf(app).peekNextStartedActivity().getComponent().getClassName() + ", granted");
            Phone.answerConsent(app, true);
            Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == SockState.STATE_CONNECTED);
            Thread.sleep(1000);
            Phone.idle(Duration.ofMillis(500));
            File shot = Phone.screenshot(main, new File("target/screens/" + main.getClass().getSimpleName() + "-connected.png"));
            Vpn vpn = SockManager.getCurrentVpn();
            System.out.println("reached state " + SockManager.getState() + " (\"" + action.getText() + "\"), region "
                    + vpn.countryId + " at " + vpn.ip + ":" + vpn.remotePort + ", screenshot " + shot.getPath());
            action.performClick();
            Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == SockState.STATE_DISCONNECTED);
            System.out.println("tapped again: state " + SockManager.getState() + " (\"" + action.getText() + "\")");

            Notification stopped = notifications(app).getNotification(1025);
            System.out.println("notification: " + stopped.extras.getCharSequence(Notification.EXTRA_TEXT) + ", tapped");
            stopped.contentIntent.send();
            Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == SockState.STATE_CONNECTED);
            System.out.println("reached state " + SockManager.getState() + " again; notification: "
                    + notifications(app).getNotification(1024).extras.getCharSequence(Notification.EXTRA_TEXT));

            SockManager.startConnectedCounterToStopVPN(3000, false);
            System.out.println("time limit 3 s set");
            Phone.idle(Duration.ofSeconds(3));
            Phone.idleUntil(TIMEOUT, () -> SockManager.getState() == SockState.STATE_DISCONNECTED);
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "; state " + SockManager.getState());
        } finally {
            servers.stop();
        }
    }

    private static ShadowNotificationManager notifications(Application app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
