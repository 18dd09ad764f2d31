/*
 * The start: runs the app in Robolectric as a phone would. The application from the manifest, then
 * the launcher SplashActivity; after its 3 s progress, the screen it opens. Each screen reached is
 * printed and saved as a PNG under target/screens/. The backend stand-in serves the server list.
 * With -Dconnect=true, the VPN servers are started too, and on the main screen the connect button
 * is tapped, the consent given, the connected screen saved (MainActivity-connected.png) and the
 * state printed; a second tap disconnects.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calbenia.R;
import com.sydeto.model.Vpn;
import com.sydeto.service.binder.SockManager;
import com.sydeto.state.SockState;
import com.sydeto.util.vpn.LaunchUtil;

import free.vpn.unblock.proxy.hellovpn.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private static final Duration TIMEOUT = Duration.ofSeconds(30);
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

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
        if (Boolean.getBoolean("connect")) {
            connect(app, last);
        }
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
        } finally {
            servers.stop();
        }
    }
}
