/*
 * Adds device and app identity headers, a timestamp-based signature header and a pkgname query
 * parameter to each outgoing request, and retries requests that come back unsuccessful. intercept
 * calls process up to SERVER_HTTP_TRY_TIMES times. process rebuilds the request from
 * chain.request() on each call, so every attempt carries a fresh timestamp and signature.
 */
package com.calbenia.http;

import android.os.Build;
import android.text.TextUtils;

import com.calbenia.util.AndroidUtils;
import com.calbenia.util.Base64;
import com.calbenia.util.DeviceUuidFactory;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class SignInterceptor implements Interceptor {

    private final int appVersion;

    private final String openUDID;

    private static final String OS = "Android";

    private final String imei;

    private final String appChannel;

    private final String systemVersion;

    private final String model;

    /**
     * These identity values are read once, from OkData.appContext, so OkData.init must have set
     * the context before the client is built.
     */
    SignInterceptor() {
        this.imei = AndroidUtils.getImei(OkData.appContext);
        this.appVersion = AndroidUtils.getVersionCode(OkData.appContext);
        this.openUDID = DeviceUuidFactory.getIns(OkData.appContext).getDeviceUuid().toString();
        this.appChannel = AndroidUtils.getUmengChannel(OkData.appContext);
        this.systemVersion = Build.VERSION.RELEASE;
        this.model = Build.MODEL;
    }

    /**
     * Counts total attempts, not extra retries: with 3 there is one first call plus at most two
     * more.
     */
    public static int SERVER_HTTP_TRY_TIMES = 3;


    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = process(chain);

        int tryTime = 1;

        while (!response.isSuccessful() && tryTime < SERVER_HTTP_TRY_TIMES) {
            // Turns on OkDns logging for the rest of the process; nothing in this class turns it
            // off again.
            OkDns.setNeedDns(true);
            tryTime++;
            // The failed response is closed before the next attempt so its body and connection are
            // released.
            response.close();
            response = process(chain);
        }
        return response;
    }

    private Response process(Chain chain) throws IOException {
        Request request = chain.request();

        Headers headers = request.headers();

        Headers.Builder headerBuilder = headers.newBuilder();
        if (!TextUtils.isEmpty(imei))
            headerBuilder.add("cUDID", imei);

        String timestamp = String.valueOf(System.currentTimeMillis());
        // Calling set on timestamp after add replaces the earlier value, so exactly one timestamp
        // header remains. addUnsafeNonAscii lets a device model that contains non-ASCII characters
        // through instead of throwing.
        headerBuilder.add("version", String.valueOf(appVersion))
                .add("deviceid", openUDID)
                .add("appChannel", appChannel)
                .add("os", OS)
                .add("timestamp", timestamp)
                .add("systemVersion", systemVersion)
                .set("timestamp", timestamp)
                .addUnsafeNonAscii("model", model)
                .add("utype", "0");

        // The signature header holds the String hashCode, as a decimal number, of the Base64 text
        // of the timestamp, an underscore and a fixed constant.
        byte[] signBytes = (timestamp + "_" + "SIGN_SALT_PLACEHOLDER").getBytes();
        @SuppressWarnings("deprecation")
        String signature = Base64.encode(signBytes, 0, signBytes.length);
        if (!TextUtils.isEmpty(signature))
            headerBuilder.add("signature", String.valueOf(signature.hashCode()));
        HttpUrl url = request.url();
        String pkgname = url.queryParameter("pkgname");

        HttpUrl.Builder urlBuilder = url.newBuilder();
        // pkgname is appended only when the caller has not already supplied one, so an explicit
        // value is kept.
        if (TextUtils.isEmpty(pkgname)) {
            urlBuilder.addQueryParameter("pkgname", OkData.appContext.getPackageName());
        }
        Request.Builder requestBuilder = request.newBuilder();

        requestBuilder.headers(headerBuilder.build());
        requestBuilder.url(urlBuilder.build());
        return chain.proceed(requestBuilder.build());
    }

}
