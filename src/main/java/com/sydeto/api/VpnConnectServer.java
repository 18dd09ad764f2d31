package com.sydeto.api;

import com.sydeto.model.VpnUser;
import com.calbenia.http.HOST;
import com.calbenia.http.model.JsonGlobalResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 连接VPN服务器
 */
@HOST(preUrl = "https://www.vpn-service.example/",
        releaseUrl = "https://www.vpn-service.example/",
        testUrl = "https://www.vpn-service.example:81/")
public interface VpnConnectServer {
    /**
     * 获取匿名用户
     */
    @GET("vpn/client/preuser")
    Call<JsonGlobalResult<VpnUser>> getUser();

    /**
     * 登录服务器
     *
     * @param ip   服务器IP
     * @param port 服务器端口
     */
    @GET("vpn/client/connect")
    Call<JsonGlobalResult<VpnUser>> connect(@Query("ip") String ip, @Query("port") int port);
}
