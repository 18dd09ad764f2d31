package com.sydeto.util.vpn;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydeto.SocksApp;
import com.sydeto.api.VpnServerList;
import com.sydeto.api.base.DecodeInterceptor;
import com.sydeto.model.Vpn;
import com.sydeto.model.VpnConfig;
import com.sydeto.service.binder.SockBindManager;
import com.sydeto.service.binder.SockManager;
import com.sydeto.state.ErrorCode;
import com.sydeto.util.pref.LaunchPref;
import com.calbenia.http.OkData;
import com.calbenia.http.model.JsonGlobalResult;
import com.calbenia.util.log.OkLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the server list from the backend (or its cached answer), finds the fastest server and
 * connects to it.
 */
public class LaunchUtil {
    private static final String TAG = LaunchUtil.class.getSimpleName();

    public interface LaunchCallBack {
        void onStart();

        /**
         * Progress while probing (over false, current of total), then once at the end with over
         * true and whether a server was found.
         */
        void onCallback(boolean over, boolean hasVpn, int current, int total);
    }

    public static abstract class WrapCallBack implements LaunchCallBack {
        /**
         * Called after the final onCallback, with the server that is being connected, if any.
         */
        public abstract void connectVpn(boolean hasVpn, Vpn vpn);
    }

    private static final Gson gson = new Gson();
    private static final AtomicBoolean loading = new AtomicBoolean(false);
    private static volatile List<VpnConfig> serverList;

    /**
     * Probes every server of the list and connects to the fastest one.
     */
    public static void startVpn(boolean deep, LaunchCallBack callBack) {
        findAndConnect(getServerList(), deep, callBack);
    }

    /**
     * Connects to the fastest server of the chosen region.
     */
    public static void startVpn(VpnConfig config, LaunchCallBack callBack) {
        findAndConnect(Collections.singletonList(config), false, callBack);
    }

    private static void findAndConnect(List<VpnConfig> list, boolean deep, final LaunchCallBack callBack) {
        callBack.onStart();
        VpnServerHelper.findBestVpn(list, deep, new VpnServerHelper.BestServerCallback() {
            @Override
            public void onFindBestServerCallback(boolean over, Vpn bestVpn, int current, int total) {
                if (!over) {
                    callBack.onCallback(false, bestVpn != null, current, total);
                    return;
                }
                boolean hasVpn = bestVpn != null;
                if (hasVpn) {
                    LaunchPref.setRegionName(bestVpn.countryId);
                    connect(bestVpn);
                }
                callBack.onCallback(true, hasVpn, current, total);
                if (callBack instanceof WrapCallBack) {
                    ((WrapCallBack) callBack).connectVpn(hasVpn, bestVpn);
                }
            }
        });
    }

    /**
     * A running tunnel is stopped first, so the service connects to the new server.
     */
    private static void connect(final Vpn vpn) {
        SockBindManager.getInstance().ensureBinded(SocksApp.getApp(), new SockBindManager.ServiceBindCallback() {
            @Override
            public void onServiceConnected() {
                if (SockManager.isConnected()) {
                    SockManager.serviceStop();
                }
                SockManager.startVpn(vpn);
            }
        });
    }

    /**
     * Reloads the list from the backend; without force, nothing is sent while a load is running.
     */
    public static void loadServerList(boolean force) {
        if (!loading.compareAndSet(false, true) && !force) {
            return;
        }
        loadServerList(new Callback<JsonGlobalResult<List<VpnConfig>>>() {
            @Override
            public void onResponse(Call<JsonGlobalResult<List<VpnConfig>>> call,
                                   Response<JsonGlobalResult<List<VpnConfig>>> response) {
                loading.set(false);
            }

            @Override
            public void onFailure(Call<JsonGlobalResult<List<VpnConfig>>> call, Throwable t) {
                loading.set(false);
            }
        });
    }

    /**
     * Loads the list from the backend; a good answer replaces the list, then callback is told.
     */
    public static void loadServerList(final Callback<JsonGlobalResult<List<VpnConfig>>> callback) {
        OkData.create(VpnServerList.class).getVpnServerList().enqueue(new Callback<JsonGlobalResult<List<VpnConfig>>>() {
            @Override
            public void onResponse(Call<JsonGlobalResult<List<VpnConfig>>> call,
                                   Response<JsonGlobalResult<List<VpnConfig>>> response) {
                List<VpnConfig> list = listOf(response.body());
                if (list != null) {
                    serverList = list;
                }
                OkLog.t(TAG).d("server list loaded: %d", list == null ? -1 : list.size());
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<JsonGlobalResult<List<VpnConfig>>> call, Throwable t) {
                OkLog.t(TAG).e(t, "server list failed");
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * The "fastest" row (a config with no vps), then one row per region, the saved one checked.
     */
    public static List<VpnConfig> getServerListForAdapter() {
        List<VpnConfig> rows = new ArrayList<>();
        rows.add(new VpnConfig());
        String region = LaunchPref.getRegionName();
        for (VpnConfig config : getServerList()) {
            config.check = config.vps != null && TextUtils.equals(config.vps.countryId, region);
            rows.add(config);
        }
        return rows;
    }

    /**
     * The last loaded list, else the cached answer of the backend decoded again, else empty.
     */
    private static List<VpnConfig> getServerList() {
        List<VpnConfig> list = serverList;
        if (list == null) {
            String cached = LaunchPref.getServerData();
            if (!TextUtils.isEmpty(cached)) {
                try {
                    JsonGlobalResult<List<VpnConfig>> result = gson.fromJson(DecodeInterceptor.decodeResponse(cached),
                            new TypeToken<JsonGlobalResult<List<VpnConfig>>>() {
                            }.getType());
                    list = listOf(result);
                } catch (Throwable e) {
                    OkLog.t(TAG).e(e, "cached server list unreadable");
                }
            }
            if (list == null) {
                return new ArrayList<>();
            }
            serverList = list;
        }
        return list;
    }

    /**
     * The servers of a good answer, else null.
     */
    public static List<VpnConfig> listOf(JsonGlobalResult<List<VpnConfig>> result) {
        if (result == null || result.data == null || !TextUtils.equals(result.code, ErrorCode.RECOMMEND_SUCCESS)) {
            return null;
        }
        return result.data;
    }
}
