/*
 * Plain JVM tests of the model's Gson mapping and ordering. VpnConfig reads a vpsMachine and a
 * vpns list and gives each Vpn its machine's id. It rejects JSON that lacks either part, and
 * Vpn.compareTo ranks servers by bandwidth use.
 */
package com.sydeto.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class VpnModelTest {

    @Test
    public void adapterGivesEachServerTheIdOfItsMachine() {
        VpnConfig config = new Gson().fromJson("{\"vpsMachine\":{\"vpsId\":\"7\",\"countryId\":\"JP\"},"
                + "\"vpns\":[{\"vpnId\":\"1\",\"vpnIp\":\"127.0.0.1\",\"vpnPort\":\"18389\"},{\"vpnId\":\"2\"}]}", VpnConfig.class);
        assertEquals("JP", config.vps.countryId);
        assertEquals(2, config.mList.size());
        // vpsId is given as the string 7 on the machine and appears on both servers as a number;
        // neither server entry carries its own vpsId.
        assertEquals(7, config.mList.get(0).vpsId);
        assertEquals(7, config.mList.get(1).vpsId);
        assertEquals(18389, config.mList.get(0).remotePort);

        VpnConfig noList = new VpnConfig();
        noList.vps = config.vps;
        // Writing a config whose list is null leaves out vpns entirely, and vpsId comes out as a
        // number.
        assertEquals("{\"vpsMachine\":{\"vpsId\":7,\"countryId\":\"JP\"}}", new Gson().toJson(noList));
    }

    @Test
    public void aConfigWithoutItsMachineOrServersIsNotRead() {
        for (String json : new String[]{"{\"vpsMachine\":{\"vpsId\":\"7\"}}", "{\"vpns\":[{\"vpnId\":\"1\"}]}", "[]"}) {
            try {
                new Gson().fromJson(json, VpnConfig.class);
                fail(json);
            } catch (JsonSyntaxException expected) {
            }
        }
    }

    @Test
    public void serversCompareByUseOnlyAbove80PercentOfTheMax() {
        Vpn a = vpn(1000, 500);
        Vpn b = vpn(1000, 700);
        // 500 and 700 of 1000 are both at or below 80 percent, so they compare equal; 900 is above
        // it, so busy ranks after a.
        assertEquals(0, a.compareTo(b));
        Vpn busy = vpn(1000, 900);
        assertTrue(busy.compareTo(a) > 0);
        assertTrue(a.compareTo(busy) < 0);

        Vpn small = vpn(100, 90);
        // small uses 90 of 100, over 80 percent, yet ranks before a, so the share of the max alone
        // does not decide the order.
        assertTrue(small.compareTo(a) < 0);
        assertTrue(a.compareTo(small) > 0);
        // Values at Long.MAX_VALUE must still order above small, in both directions of the
        // comparison.
        Vpn huge = vpn(Long.MAX_VALUE, Long.MAX_VALUE - 1);
        assertTrue(huge.compareTo(small) > 0);
        assertTrue(small.compareTo(huge) < 0);
    }

    private static Vpn vpn(long max, long use) {
        Vpn vpn = new Vpn();
        vpn.bandwidthMax = max;
        vpn.bandwidthUse = use;
        return vpn;
    }
}
