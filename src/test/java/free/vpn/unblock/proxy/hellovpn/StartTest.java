package free.vpn.unblock.proxy.hellovpn;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.calbenia.MainActivity;
import com.calbenia.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheMainScreenAfterItsProgressAndPassesTheSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ShadowSocksApplication);
        Phone.startVpnService(app);
        Intent launch = new Intent(app, SplashActivity.class).putExtra("source", "launcher");
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // the main screen opens once the 3 s progress has run on the phone's clock
        Intent next = shadowOf(splash).peekNextStartedActivity();
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("launcher", next.getStringExtra("source"));
        assertTrue(splash.isFinishing());

        MainActivity main = Phone.follow(splash);
        Phone.idle(Duration.ofMillis(100));
        assertEquals(app.getString(R.string.state_tips_disconnected),
                ((TextView) main.findViewById(R.id.main_action)).getText().toString());
        assertEquals("00:00", ((TextView) main.findViewById(R.id.main_use_time)).getText().toString());
    }
}
