/*
 * OkHttp resolver for OkData's client. Every lookup is answered by the system resolver. When the
 * static flag set during SignInterceptor's retries is on, lookups of one fixed host name are also
 * logged.
 */
package com.calbenia.http;

import android.text.TextUtils;

import com.calbenia.util.log.OkLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class OkDns implements Dns {
    private static boolean needDns;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (!needDns) {
            return SYSTEM.lookup(hostname);
        }
        if (!TextUtils.equals(hostname, "service.example")) {
            return SYSTEM.lookup(hostname);
        }
        OkLog.d("needDns : %s", hostname);
        return SYSTEM.lookup(hostname);
    }

    static void setNeedDns(boolean needDns) {
        OkDns.needDns = needDns;
    }
}
