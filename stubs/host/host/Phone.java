/*
 * The phone's part that Robolectric does not play by itself, for the start and the tests: it binds
 * the app's VPN service the way the system would, with the APK's native executables in place
 * (stubs/native), answers the VPN consent dialog as the user would, hands a started activity on to
 * the next screen, and saves what a screen shows as a PNG.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.sydeto.SockEnsureActivity;
import com.sydeto.config.ServiceSharedPreferencesManager;
import com.sydeto.service.ShadowSocksVpnService;
import com.sydeto.service.binder.SockBindManager;
import com.sydeto.util.Action;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    /**
     * The APK's native executables (stand-ins).
     */
    private static final File NATIVE_DIR = new File("stubs/native");

    private Phone() {
    }

    /**
     * Starts the service process: ConfigProvider, then the VPN service, whose binder answers every
     * bindService for it. The native executables are found where the APK would unpack them; a
     * binding to the service of an earlier start is told that it is gone, as when the service's
     * process dies.
     */
    public static ShadowSocksVpnService startVpnService(Application app) {
        // a new process holds no settings store of an earlier start
        ReflectionHelpers.setStaticField(ServiceSharedPreferencesManager.class, "mServiceSharedPreferencesManager", null);
        ServiceProcess.install(app);
        app.getApplicationInfo().nativeLibraryDir = NATIVE_DIR.getAbsolutePath();
        if (SockBindManager.getInstance().getSockService() != null) {
            ServiceConnection connection = ReflectionHelpers.getField(SockBindManager.getInstance(), "connection");
            connection.onServiceDisconnected(new ComponentName(app, ShadowSocksVpnService.class));
        }
        ServiceController<ShadowSocksVpnService> controller = Robolectric.buildService(ShadowSocksVpnService.class).create();
        Intent bind = new Intent(app, ShadowSocksVpnService.class).setAction(Action.SERVICE);
        IBinder binder = controller.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShadowSocksVpnService.class), binder);
        return controller.get();
    }

    /**
     * Opens the consent screen that the service started last (SockEnsureActivity) and answers the
     * system's dialog that it asks for: granted, the system keeps the consent, as VpnService.prepare
     * then tells.
     */
    public static void answerConsent(Application app, boolean grant) {
        Intent asked = shadowOf(app).getNextStartedActivity();
        Activity ensure = Robolectric.buildActivity(SockEnsureActivity.class, asked).setup().get();
        ShadowActivity.IntentForResult dialog = shadowOf(ensure).getNextStartedActivityForResult();
        if (grant) {
            ShadowVpnService.setPrepareResult(null);
        }
        shadowOf(ensure).receiveResult(dialog.intent, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /**
     * Runs the main looper until the condition holds, letting the app's threads work in between;
     * fails after the timeout.
     */
    public static void idleUntil(Duration timeout, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + timeout.toNanos();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("not reached in " + timeout);
            }
            Thread.sleep(50);
        }
    }

    /**
     * Runs the main looper for the given time, as the phone's clock would pass.
     */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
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
