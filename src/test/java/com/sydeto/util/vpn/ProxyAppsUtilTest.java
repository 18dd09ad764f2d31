/*
 * Tests the per-app proxy list of ProxyAppsUtil, which ProxyPref stores as package names joined
 * with '|'. One test round-trips an ordered set and a null one; the other installs a package and
 * checks what getDefaultProxyApp returns and stores, and that it does not refill a list the user
 * emptied.
 */
package com.sydeto.util.vpn;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.sydeto.model.LocalAppInfo;
import com.sydeto.util.pref.ProxyPref;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProxyAppsUtilTest {
    private Application app;

    @Before
    public void startServiceProcess() {
        app = RuntimeEnvironment.getApplication();
        Phone.startVpnService(app);
    }

    @Test
    public void proxyAppsAreJoinedWithBarsAndSplitInOrder() {
        // A LinkedHashSet keeps c.d before a.b, and the stored string keeps that order.
        ProxyAppsUtil.setProxyAppsPkgNames(app, new LinkedHashSet<>(Arrays.asList("c.d", "a.b")));
        assertEquals("c.d|a.b", ProxyPref.getProxyPackageName(app));
        assertEquals(Arrays.asList("c.d", "a.b"), Arrays.asList(ProxyAppsUtil.getProxyAppsPkgNames(app).toArray()));

        // Null stores an empty selection, which reads back as an empty set.
        ProxyAppsUtil.setProxyAppsPkgNames(app, null);
        assertTrue(ProxyAppsUtil.getProxyAppsPkgNames(app).isEmpty());
    }

    @Test
    public void theDefaultListHoldsTheInstalledDefaultAppsOnceOnly() {
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        // Only this package is installed, so the defaults can hold nothing else.
        shadowOf(app.getPackageManager()).installPackage(chrome);

        List<LocalAppInfo> defaults = ProxyAppsUtil.getDefaultProxyApp(app);
        assertEquals(1, defaults.size());
        assertEquals("com.android.chrome", defaults.get(0).mAppPackageName);
        // Building the defaults also stores them as the selection.
        assertEquals("com.android.chrome", ProxyPref.getProxyPackageName(app));

        // a selection the user emptied is not filled again
        ProxyAppsUtil.setProxyAppsPkgNames(app, null);
        assertTrue(ProxyAppsUtil.getDefaultProxyApp(app).isEmpty());
    }
}
