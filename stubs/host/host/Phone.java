/*
 * The phone's part that Robolectric does not play by itself, for the start and the tests: it binds
 * the app's VPN service the way the system would, hands a started activity on to the next screen,
 * and saves what a screen shows as a PNG.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;

import com.sydeto.service.ShadowSocksVpnService;
import com.sydeto.util.Action;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    private Phone() {
    }

    /**
     * Starts the service process: ConfigProvider, then the VPN service, whose binder answers every
     * bindService for it.
     */
    public static ShadowSocksVpnService startVpnService(Application app) {
        ServiceProcess.install(app);
        ServiceController<ShadowSocksVpnService> controller = Robolectric.buildService(ShadowSocksVpnService.class).create();
        Intent bind = new Intent(app, ShadowSocksVpnService.class).setAction(Action.SERVICE);
        IBinder binder = controller.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShadowSocksVpnService.class), binder);
        return controller.get();
    }

    /**
     * Runs the main looper for the given time, as the phone's clock would pass.
     */
    public static void idle(Duration duration) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Runs the main looper until the condition holds, as the phone would while waiting for other
     * threads; fails after the timeout.
     */
    public static void await(String what, java.util.function.BooleanSupplier condition, Duration timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * The activity that the given one started last, created and resumed, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }
}
