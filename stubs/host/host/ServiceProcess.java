/*
 * Stand-in for the app's second process. The manifest puts the VPN service and ConfigProvider in
 * ":service", but Robolectric runs everything in one process. ProcessUtil tells the processes apart
 * by ActivityManager's running processes: this shadow answers ":service" while a call into
 * ConfigProvider runs (the provider lives in that process), and the main process otherwise.
 */
package host;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Process;

import com.sydeto.provider.ConfigProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

@Implements(ActivityManager.class)
public class ServiceProcess extends ShadowActivityManager {
    private static final ThreadLocal<Boolean> inService = ThreadLocal.withInitial(() -> false);

    @Implementation
    @Override
    protected List<RunningAppProcessInfo> getRunningAppProcesses() {
        String name = RuntimeEnvironment.getApplication().getPackageName() + (inService.get() ? ":service" : "");
        return Collections.singletonList(new RunningAppProcessInfo(name, Process.myPid(), null));
    }

    /**
     * Registers ConfigProvider at its authority the way the system runs it: in the service process.
     */
    public static void install(Application app) {
        Robolectric.setupContentProvider(InService.class, app.getPackageName() + ".service.config");
    }

    private static <T> T inService(Supplier<T> call) {
        boolean was = inService.get();
        inService.set(true);
        try {
            return call.get();
        } finally {
            inService.set(was);
        }
    }

    public static class InService extends ConfigProvider {
        @Override
        public boolean onCreate() {
            return inService(super::onCreate);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return inService(() -> super.insert(uri, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return inService(() -> super.update(uri, values, selection, selectionArgs));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return inService(() -> super.delete(uri, selection, selectionArgs));
        }
    }
}
