/*
 * Resolves host names to IP address strings and inspects numeric addresses. The public resolve
 * tries up to three lookups in order, and the first non-null answer wins. It asks for AAAA when
 * IPv6 is wanted and a global IPv6 address exists, then asks for A, both with dnsjava over TCP to
 * a fixed resolver, and finally uses the system resolver. The numeric helpers reach hidden
 * InetAddress methods by reflection and cache the Method objects in static fields.
 */
package com.sydeto.util.vpn;

import android.support.annotation.Nullable;

import com.calbenia.util.log.OkLog;

import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public class AddressUtils {

    private static final String TAG = AddressUtils.class.getSimpleName();

    /**
     * An interface counts as IPv6-capable only if it has an IPv6 address that is neither loopback
     * nor link-local. Errors while listing interfaces give false.
     */
    private static boolean isIPv6Support() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface intf = interfaces.nextElement();
                Enumeration<InetAddress> addrs = intf.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (addr instanceof Inet6Address && !addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
                        OkLog.d(TAG, "IPv6 address detected");
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            OkLog.e(ex, "Failed to get interfaces' addresses.");
        }
        return false;
    }

    /**
     * Stays null when the method is absent, so each call retries the lookup and returns false.
     */
    private static Method isNumericMethod = null;

    public static boolean isNumeric(final String address) {
        if (isNumericMethod == null) {
            try {
                isNumericMethod = InetAddress.class.getMethod("isNumeric", String.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        try {
            // A reflection failure or a false result both give false, never an exception.
            if (isNumericMethod != null && (boolean) isNumericMethod.invoke(null, address)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Nullable
    private static String resolve(String host, int addrType) {
        try {
            final Lookup lookup = new Lookup(host, addrType);
            // The 'dns.resolver' system property overrides the default server address.
            SimpleResolver resolver = new SimpleResolver(System.getProperty("dns.resolver", "208.67.220.220"));
            resolver.setTCP(true);
            // Queries go over TCP to port 443, with a 5-second timeout.
            resolver.setPort(443);
            resolver.setTimeout(5);
            lookup.setResolver(resolver);
            final Record[] result = lookup.run();
            if (result != null) {
                List<Record> records = Arrays.asList(result);
                // Shuffling picks a random record, and the loop returns the first one, so only one
                // address is read per lookup.
                Collections.shuffle(records);
                for (Record record : records) {
                    if (addrType == Type.A) {
                        final ARecord aRecord = (ARecord) record;
                        return aRecord.getAddress().getHostAddress();
                    }
                    else if (addrType == Type.AAAA) {
                        final AAAARecord aaaaRecord = (AAAARecord) record;
                        return aaaaRecord.getAddress().getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Null covers both no records and any exception.
        return null;
    }

    private static String resolve(String host) {
        try {
            // System resolver fallback; getByName also accepts a literal address and returns it
            // without a query.
            InetAddress addr = InetAddress.getByName(host);
            return addr.getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For example, with enableIPv6 false only the A query and the system lookup run. Null comes
     * back only when every attempted lookup fails.
     */
    public static String resolve(String host, boolean enableIPv6) {
        String addr;
        if (enableIPv6 && isIPv6Support()) {
            addr = resolve(host, Type.AAAA);
            if (addr != null) return addr;
        }

        addr = resolve(host, Type.A);
        if (addr != null) return addr;

        addr = resolve(host);
        if (addr != null) return addr;

        return null;
    }

    private static Method parseNumericAddressMethod = null;

    static InetAddress parseNumericAddress(String address) {
        // Unlike isNumeric, a failed lookup leaves the field null, and the invoke below then
        // throws, which the catch turns into a null result.
        if (parseNumericAddressMethod == null) try {
            parseNumericAddressMethod = InetAddress.class.getMethod("parseNumericAddress", String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        InetAddress res = null;
        try {
            res = (InetAddress) parseNumericAddressMethod.invoke(null, address);
        } catch (Exception e) {
        }
        // Null means the text is not a numeric address or parsing failed.
        return res;
    }

}
