/*
 * Builds Retrofit service instances for the app's HTTP APIs. init must run first: it stores the
 * application context, which SignInterceptor reads when the shared builder is created, and it
 * records the environment. create then reads each interface's @HOST annotation to choose a base
 * URL. It builds the service on one shared Retrofit.Builder, whose OkHttp client signs and retries
 * requests and resolves hosts through OkDns.
 */
package com.calbenia.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OkData {
    private final static Gson gson = new Gson();

    /**
     * 0 selects the release URL, 1 the pre URL and 2 the test URL; any other value falls back to
     * release in create.
     */
    private static int env;

    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    private static Retrofit.Builder retrofitBuilder;

    public static void init(@NonNull Context context) {
        init(context, 0, null);
    }

    public static void init(@NonNull Context context, int env, @Nullable List<Interceptor> extra) {
        // Must be set before the builder is made, because the SignInterceptor constructor reads
        // appContext.
        appContext = context.getApplicationContext();
        OkData.env = env;
        // The builder is created only on the first init. Later calls still update appContext and
        // env, but their extra interceptors are not applied.
        if (retrofitBuilder == null) {
            retrofitBuilder = createRetrofitBuild(extra);
        }
    }

    public static <T> T create(@NonNull Class<T> service) {
        // A null appContext means init never ran, which would also leave retrofitBuilder null.
        if (appContext == null) {
            throw new IllegalStateException("没有调用init初始化");
        }
        HOST host = service.getAnnotation(HOST.class);
        if (host == null) {
            throw new IllegalStateException(service.getName() + "需要定义@HOST");
        }
        String baseUrl;
        if (env == 0) {
            baseUrl = host.releaseUrl();
        } else if (env == 1) {
            baseUrl = host.preUrl();
        } else if (env == 2) {
            baseUrl = host.testUrl();
        } else {
            baseUrl = host.releaseUrl();
        }
        // An empty URL for the chosen environment falls back to release; for example, env 2 with
        // no testUrl uses releaseUrl.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = host.releaseUrl();
        }
        // HttpUrl.parse returns null for an invalid URL, so a malformed annotation value fails
        // here rather than inside Retrofit.
        HttpUrl url = HttpUrl.parse(baseUrl);
        if (url == null) {
            throw new IllegalStateException(service.getName() + "没有找到对应环境Host baseUrl");
        }
        // The shared builder is reused, so each call sets its own base URL and builds under a lock.
        synchronized (OkData.class) {
            return retrofitBuilder.baseUrl(url)
                    .build().create(service);
        }
    }

    private static Retrofit.Builder createRetrofitBuild(@Nullable List<Interceptor> extra) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        // SignInterceptor is added first, so it wraps the extra interceptors, and each of its
        // retries passes through them again.
        builder.addInterceptor(new SignInterceptor());

        if (extra != null) {
            for (int i = 0; i < extra.size(); i++) {
                builder.addInterceptor(extra.get(i));
            }
        }

        builder.dns(new OkDns());
        AndroidExecutor callbackExecutor = new AndroidExecutor();
        // Retrofit tries converter factories in the order they were added, so the String and
        // JSONObject factories get first chance and Gson handles the remaining types.
        return new Retrofit.Builder()
                .callbackExecutor(callbackExecutor)
                .addConverterFactory(new ToStringConverterFactory())
                .addConverterFactory(new ToJSONObjectConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build());
    }
}
