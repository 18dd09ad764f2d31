/*
 * Tests the start-up path: under the app's ShadowSocksApplication the splash screen opens
 * MainActivity after its progress, passes on the "source" extra and finishes, and the main screen
 * then shows the disconnected label and 00:00. A splash destroyed before its progress ends starts
 * nothing even after 4 s, and a ProgressLayout only 50 px wide must measure, lay out and draw
 * without throwing.
 */
package free.vpn.unblock.proxy.hellovpn;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.calbenia.MainActivity;
import com.calbenia.R;
import com.sydeto.widget.ProgressLayout;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheMainScreenAfterItsProgressAndPassesTheSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test runs under the app's own Application class.
        assertTrue(app instanceof ShadowSocksApplication);
        Phone.startVpnService(app);
        Intent launch = new Intent(app, SplashActivity.class).putExtra("source", "launcher");
        // Taken before setup so the elapsed uptime checked below covers only the splash.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // the main screen opens once the 3 s progress has run on the phone's clock
        Intent next = shadowOf(splash).peekNextStartedActivity();
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("launcher", next.getStringExtra("source"));
        // The splash finishes itself after starting the main screen.
        assertTrue(splash.isFinishing());

        // Moves to the MainActivity that the splash started.
        MainActivity main = Phone.follow(splash);
        Phone.idle(Duration.ofMillis(100));
        assertEquals(app.getString(R.string.state_tips_disconnected),
                ((TextView) main.findViewById(R.id.main_action)).getText().toString());
        assertEquals("00:00", ((TextView) main.findViewById(R.id.main_use_time)).getText().toString());
    }

    @Test
    public void aSplashClosedBeforeItsProgressEndsOpensNothing() throws Exception {
        // Only created, so its progress has not ended.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        splash.destroy();
        // 4 s is longer than the 3 s progress, so any start left pending would have happened.
        Phone.idle(Duration.ofSeconds(4));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void aProgressNarrowerThan100PixelsDrawsAtItsStart() {
        Application app = RuntimeEnvironment.getApplication();
        ProgressLayout progress = new ProgressLayout(app);
        progress.addView(new TextView(app));
        progress.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        progress.layout(0, 0, 50, 48);
        // There are no assertions; the test passes as long as measuring, laying out and drawing do
        // not throw.
        progress.draw(new Canvas(Bitmap.createBitmap(50, 48, Bitmap.Config.ARGB_8888)));
    }
}
