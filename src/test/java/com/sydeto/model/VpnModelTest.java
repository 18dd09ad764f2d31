package com.sydeto.model;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VpnModelTest {

    @Test
    public void adapterGivesEachServerTheIdOfItsMachine() {
        VpnConfig config = new Gson().fromJson("{\"vpsMachine\":{\"vpsId\":\"7\",\"countryId\":\"JP\"},"
                + "\"vpns\":[{\"vpnId\":\"1\",\"vpnIp\":\"127.0.0.1\",\"vpnPort\":\"18389\"},{\"vpnId\":\"2\"}]}", VpnConfig.class);
        assertEquals("JP", config.vps.countryId);
        assertEquals(2, config.mList.size());
        assertEquals(7, config.mList.get(0).vpsId);
        assertEquals(7, config.mList.get(1).vpsId);
        assertEquals(18389, config.mList.get(0).remotePort);

        VpnConfig noServers = new Gson().fromJson("{\"vpsMachine\":{\"vpsId\":\"7\"}}", VpnConfig.class);
        assertEquals(7, noServers.vps.id);
        assertNull(noServers.mList);
    }

    @Test
    public void serversCompareByUseOnlyAbove80PercentOfTheMax() {
        Vpn a = vpn(1000, 500);
        Vpn b = vpn(1000, 700);
        assertEquals(0, a.compareTo(b));
        Vpn busy = vpn(1000, 900);
        assertTrue(busy.compareTo(a) > 0);
        assertTrue(a.compareTo(busy) < 0);
    }

    private static Vpn vpn(long max, long use) {
        Vpn vpn = new Vpn();
        vpn.bindWidthMax = max;
        vpn.bindWidthUse = use;
        return vpn;
    }
}
