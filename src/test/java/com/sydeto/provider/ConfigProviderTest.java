/*
 * Checks the preference store shared between the app and the VPN service. One test writes settings
 * through the application and reads them back through the service that Phone.startVpnService
 * returns. The other round-trips one value of each type through ServiceSharedPreferencesManager
 * and checks that unset keys give back the caller's default.
 */
package com.sydeto.provider;

import android.app.Application;

import com.sydeto.config.ServiceSharedPreferencesManager;
import com.sydeto.service.ShadowSocksVpnService;
import com.sydeto.util.pref.ProxyPref;
import com.sydeto.util.pref.SettingPref;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigProviderTest {
    private Application app;
    private ShadowSocksVpnService service;

    @Before
    public void startServiceProcess() {
        app = RuntimeEnvironment.getApplication();
        // A fresh service for each test, so the reads below go through its context rather than the
        // application's.
        service = Phone.startVpnService(app);
    }

    @Test
    public void aSettingWrittenInTheAppIsStoredAndReadInTheServiceProcess() {
        // Unset, DNS forwarding reads false.
        assertFalse(SettingPref.isDNSForwarding(service));
        SettingPref.setDNSForwarding(app, true);
        ProxyPref.setProxyApps(app, true);

        assertTrue(SettingPref.isDNSForwarding(service));
        assertTrue(ProxyPref.getProxyApps(service));
    }

    @Test
    public void eachTypeRoundTripsAndUnsetKeysReadAsTheirDefaults() {
        ServiceSharedPreferencesManager prefs = ServiceSharedPreferencesManager.getInstance(app);
        // A delta of 0 makes the float match exact.
        assertEquals(0.5f, prefs.getFloatValue("f", 0.5f), 0f);
        assertEquals(-1L, prefs.getLongValue("l", -1L));
        assertEquals(7, prefs.getIntValue("i", 7));
        assertNull(prefs.getStringValue("s", null));

        prefs.setFloatValue("f", 1.25f);
        // 3000000000 is above the int maximum of 2147483647, so this checks that longs are not cut
        // to 32 bits.
        prefs.setLongValue("l", 3000000000L);
        prefs.setIntValue("i", 42);
        prefs.setStringValue("s", "a.b|c.d");
        assertEquals(1.25f, prefs.getFloatValue("f", 0f), 0f);
        assertEquals(3000000000L, prefs.getLongValue("l", 0L));
        assertEquals(42, prefs.getIntValue("i", 0));
        assertEquals("a.b|c.d", prefs.getStringValue("s", null));
        // Slashes, '?', '#' and "%41" come back unchanged, so the stored string is not decoded on
        // the way out.
        prefs.setStringValue("s", "a/b?c#d%41");
        assertEquals("a/b?c#d%41", prefs.getStringValue("s", null));
    }
}
