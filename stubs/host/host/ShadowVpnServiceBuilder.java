/*
 * Stand-in for the device's part of VpnService.Builder, which Robolectric lacks: the String forms
 * of addAddress, addRoute and addDnsServer (they reach for InetAddress.parseNumericAddress, which a
 * JVM does not have) hand on to the InetAddress forms; an allowed or disallowed app is looked up in
 * the package manager that Robolectric has, not the system's; establish() gives a real descriptor (one end
 * of a pipe) where the device would give its tun, or null, as the device does when it refuses the
 * VPN, once a test says so with setEstablishRefused. The apps allowed into the last VPN set up stay
 * readable, as the device's VPN settings show them.
 */
package host;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    private static boolean establishRefused;
    private static List<String> allowedApplications = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;

    public static void setEstablishRefused(boolean refused) {
        establishRefused = refused;
    }

    public static List<String> getAllowedApplications() {
        return allowedApplications;
    }

    @Resetter
    public static void reset() {
        establishRefused = false;
        allowedApplications = new ArrayList<>();
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws IOException {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (establishRefused) {
            return null;
        }
        List<String> allowed = ReflectionHelpers.getField(ReflectionHelpers.getField(builder, "mConfig"), "allowedApplications");
        allowedApplications = allowed == null ? new ArrayList<String>() : new ArrayList<>(allowed);
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        pipe[1].close();
        return pipe[0];
    }
}
