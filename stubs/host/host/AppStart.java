/*
 * The start: runs the app in Robolectric as a phone would. The application from the manifest, then
 * the launcher SplashActivity; after its 3 s progress, the screen it opens. Each screen reached is
 * printed and saved as a PNG under target/screens/. The backend stand-in serves the server list.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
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
        while (screen != null) {
            Phone.idle(Duration.ofMillis(500));
            File shot = Phone.screenshot(screen, new File("target/screens/" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("reached " + screen.getClass().getName() + ", screenshot " + shot.getPath());
            Phone.idle(Duration.ofSeconds(3));
            screen = Phone.follow(screen);
        }
        System.out.println("server list: " + (LaunchUtil.getServerListForAdapter().size() - 1) + " regions");
    }
}
