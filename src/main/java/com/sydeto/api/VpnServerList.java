/*
 * Retrofit interface that fetches the recommended VPN server list; the decode=1 query is the flag
 * DecodeInterceptor looks for, which strips it from the URL and rewrites the answer.
 */
package com.sydeto.api;

import com.sydeto.model.VpnConfig;
import com.calbenia.http.HOST;
import com.calbenia.http.model.JsonGlobalResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

@HOST(preUrl = "http://www.vpn-service.example/",
        releaseUrl = "http://www.vpn-service.example/",
        testUrl = "http://www.vpn-service.example:81/")
public interface VpnServerList {
    /**
     * 获取最新到服务器地址等信息
     */
    @GET("vpn/client/recommend?decode=1")
    Call<JsonGlobalResult<List<VpnConfig>>> getVpnServerList();
}
