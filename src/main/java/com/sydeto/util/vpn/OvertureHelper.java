/*
 * Writes JSON config files for a local DNS forwarder and a shadowsocks client. buildOvertureConfig
 * makes one TCP upstream per default DNS server, each routed through the SOCKS5 proxy on the given
 * port, and binds the forwarder on loopback. It saves the result under filesDir.
 * buildShadowSocksConfig saves a Vpn's server settings under cacheDir. Both return the relative
 * path they were given, not the full file path.
 */
package com.sydeto.util.vpn;

import android.text.TextUtils;

import com.sydeto.model.Vpn;
import com.calbenia.util.IoUtils;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OvertureHelper {

    private static final String REMOTE_DNS_DEFAULT = "8.8.8.8,208.67.222.222,199.85.126.10,209.244.0.3";

    public static String buildOvertureConfig(File filesDir, String outputPath,int port) {
        JSONObject conf = new JSONObject();
        try {
            conf.put("BindAddress", "127.0.0.1:" + (port + 53))
                    .put("RedirectIPv6Record", true)
                    .put("DomainBase64Decode", true)
                    .put("MinimumTTL", 3600)
                    .put("CacheSize", 4096);
            JSONArray remoteDNS = new JSONArray();
            String[] remoteDNSArray = REMOTE_DNS_DEFAULT.split(",");
            int names = 0;
            // Blank entries are skipped without using up a number, so names run UserDef-1,
            // UserDef-2 and so on with no gaps.
            for (String remoteDNSString : remoteDNSArray) {
                if (!TextUtils.isEmpty(remoteDNSString)) {
                    remoteDNS.put(makeDNS("UserDef-" + (names + 1), buildRemoteDNS(remoteDNSString.trim()), port,true));
                    names++;
                }
            }
            conf.put("PrimaryDNS", remoteDNS)
                    .put("OnlyPrimaryDNS", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The file is written even if building the JSON threw, and then holds whatever was added
        // before the error.
        File file = new File(filesDir, outputPath);
        IoUtils.writeString(file, conf.toString());
        return outputPath;
    }

    private static String buildRemoteDNS(String remoteDNS) {
        String bare = remoteDNS;
        InetAddress ip = AddressUtils.parseNumericAddress(bare);
        // IPv6 literals get brackets so that appending ':53' yields a valid host and port, such as
        // '[2001:db8::1]:53'. IPv4 entries pass through unchanged.
        if (ip != null && ip instanceof Inet6Address) {
            bare = "[" + bare + "]";
        }
        return bare;
    }


    private static JSONObject makeDNS(String name, String remoteDNS, int port,boolean isTCP) {
        JSONObject result = new JSONObject();
        try {
            result.put("Name", name)
                    .put("Address", remoteDNS + ":53")
                    .put("Timeout", 6)
                    .put("EDNSClientSubnet", new JSONObject().put("Policy", "disable"));
            // TCP upstreams are reached through the local SOCKS5 proxy, while UDP ones get no
            // proxy address.
            if (isTCP) result.put("Protocol", "tcp")
                    .put("Socks5Address", "127.0.0.1:" + port);
            else
                result.put("Protocol", "udp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 配置ss
     * @param vpn
     * @return
     */
    public static String buildShadowSocksConfig(File cacheDir, String confPath, Vpn vpn) {
        try {
            JSONObject conf = new JSONObject();
            conf.put("server", vpn.ip)
                    .put("server_port", vpn.remotePort)
                    .put("password", vpn.password)
                    .put("method", vpn.method);

            // Any failure, including a null vpn, is only printed, and the path is returned either
            // way.
            IoUtils.writeString(new File(cacheDir, confPath), conf.toString());
        }catch (Throwable t){
            t.printStackTrace();
        }
        return confPath;
    }

}
