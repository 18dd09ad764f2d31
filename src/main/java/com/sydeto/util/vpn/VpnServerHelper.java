/*
 * Picks the fastest reachable VPN server from a list of configs by running VpnTestHelper probes
 * and reporting progress as they finish. findBestVpn starts one probe per config in shallow mode,
 * or one per server in deep mode. Every result updates a shared BestVPNServer, which holds the
 * lowest time seen and a completion counter. Each result also triggers a callback posted via
 * DaemonHandler, carrying the best server so far and the current and total counts. The result that
 * brings the counter to the total sends over=true, and if no server succeeded, a server_busy event
 * is reported.
 */
package com.sydeto.util.vpn;

import android.text.TextUtils;

import com.sydeto.api.AppReport;
import com.sydeto.model.Vpn;
import com.sydeto.model.VpnConfig;
import com.calbenia.util.DaemonHandler;
import com.calbenia.util.log.OkLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * VPN 测试服务辅助类.
 */

public class VpnServerHelper {
    private static final String TAG = VpnServerHelper.class.getSimpleName();

    /**
     * over=true arrives once, with the final best server, which is null when no probe succeeded.
     * An empty input gives over=true with a null server and counts of -1.
     */
    interface BestServerCallback {
        // current 表示当前完成的检测任务数量
        // total 表示检测任务总数量
        void onFindBestServerCallback(boolean over, Vpn bestVpn, int current, int total);
    }

    /**
     * Logging and the callback both run inside the Runnable handed to DaemonHandler.run, not on
     * the probing thread. A null callback is ignored.
     */
    private static void notifyFindBestServerCallback(final BestServerCallback callback, final boolean over, final Vpn vpn, final int current, final int total) {
        DaemonHandler.run(new Runnable() {
            @Override
            public void run() {
                if (over && vpn != null) {
                    OkLog.t(TAG).d("find best vpn server : %s port : %d .", vpn.ip, vpn.remotePort);
                }
                if (callback != null) {
                    callback.onFindBestServerCallback(over, vpn, current, total);
                }
            }
        });
    }

    /**
     * State shared by all probe callbacks of one findBestVpn call. The counter is atomic, so each
     * result gets a distinct count; the best server and its time are read and replaced together
     * under synchronized (vpnServer).
     */
    private static class BestVPNServer {
        private AtomicInteger mCount;
        private Vpn vpn;
        private long mTime;

        BestVPNServer() {
            mCount = new AtomicInteger(0);
            mTime = 0;
            vpn = null;
        }

        public int add() {
            // Returns the new count, so the first result gets 1 and the last gets the total.
            return mCount.addAndGet(1);
        }

        public int get() {
            return mCount.get();
        }

        public long getTime() {
            return mTime;
        }

        public void setTime(long time) {
            mTime = time;
        }

        public Vpn getVpn() {
            return vpn;
        }

        public void setVpn(Vpn vpn) {
            this.vpn = vpn;
        }
    }

    /**
     * 寻找最优的连接
     *
     * @param listVpnConfig
     * @param deep
     * @param callback
     */
    public static void findBestVpn(final List<VpnConfig> listVpnConfig,
                                   boolean deep,
                                   final BestServerCallback callback) {
        // With nothing to probe, the caller gets a single final callback with no server and -1
        // counts.
        if (listVpnConfig == null || listVpnConfig.isEmpty()) {
            notifyFindBestServerCallback(callback, true, null, -1, -1);
            return;
        }
        final BestVPNServer vpnServer = new BestVPNServer();

        // In shallow mode each config yields exactly one callback: immediately when its server
        // list is empty, or after its servers are tried in order. The total is therefore the
        // number of configs.
        if (!deep) {
            for (int i = 0; i < listVpnConfig.size(); i++) {
                final VpnConfig config = listVpnConfig.get(i);
                VpnTestHelper.isVpnExist(config, 2000, new VpnTestHelper.VPNExistCallback() {
                    @Override
                    public void onCallback(Vpn useVpn, boolean result, long time) {
                        if (result) {
                            // The lock makes the null check, the comparison and both setters one
                            // step, so two probes finishing together cannot pair one server with
                            // another's time. The strict comparison keeps the earlier server on a
                            // tie: results of 120, 80 and 80 ms leave the first 80 ms server as
                            // best.
                            synchronized (vpnServer) {
                                // 记录下最优的线路
                                if (vpnServer.getVpn() == null || vpnServer.getTime() > time) {
                                    vpnServer.setVpn(useVpn);
                                    vpnServer.setTime(time);
                                }
                            }
                        }
                        final int current = vpnServer.add();

                        // The final callback fires on the probe whose own count reaches the total. If
                        // no server succeeded, a busy report follows.
                        if (current >= listVpnConfig.size()) {
                            notifyFindBestServerCallback(callback, true, vpnServer.getVpn(), current, listVpnConfig.size());
                            // Here every probe failed, including this last one, so ExistRunnable
                            // passed a null useVpn. The report falls back to the last completing
                            // config's country id, or "-1".
                            if (vpnServer.getVpn() == null) {
                                // 服务器繁忙
                                if (useVpn != null) {
                                    AppReport.reportNet("server_busy", "ip", useVpn.ip);
                                } else if (config != null && config.vps != null && !TextUtils.isEmpty(config.vps.countryId)) {
                                    AppReport.reportNet("server_busy", "ip", config.vps.countryId);
                                } else {
                                    AppReport.reportNet("server_busy", "ip", "-1");
                                }
                            }
                        } else {
                            notifyFindBestServerCallback(callback, false, vpnServer.getVpn(), current, listVpnConfig.size());
                        }
                    }
                });
            }
        } else {
            // 获取 vpn 总数量
            int size = 0;
            // Deep mode probes every server of every config separately, so the total is the sum of
            // list sizes. For example, lists of 3 and 2 give 5; an empty list calls back once, so
            // it counts 1.
            for (VpnConfig config : listVpnConfig) {
                if (config.mList != null && !config.mList.isEmpty()) {
                    size += config.mList.size();
                } else {
                    size += 1;
                }
            }
            final int allSize = size;
            for (int i = 0; i < listVpnConfig.size(); i++) {
                final VpnConfig config = listVpnConfig.get(i);
                // Deep probes allow 2000 ms to connect and 4000 ms for the read. Each server in a
                // config calls back separately, which matches the count in allSize.
                VpnTestHelper.isVpnExistDeep(config, 2000, 4000, new VpnTestHelper.VPNExistCallback() {
                    @Override
                    public void onCallback(Vpn useVpn, boolean success, long time) {
                        if (success) {
                            synchronized (vpnServer) {
                                // 记录下最优的线路
                                if (vpnServer.getVpn() == null || vpnServer.getTime() > time) {
                                    vpnServer.setVpn(useVpn);
                                    vpnServer.setTime(time);
                                }
                            }
                        }
                        final int current = vpnServer.add();

                        if (current >= allSize) {
                            // Unlike the shallow branch, the busy report is sent before the final
                            // callback. A failed DeepRunnable still passes its server, so useVpn's
                            // ip is normally what gets reported.
                            if (vpnServer.getVpn() == null) {
                                // 服务器繁忙
                                if (useVpn != null) {
                                    AppReport.reportNet("server_busy", "ip", useVpn.ip);
                                } else if (config != null && config.vps != null && !TextUtils.isEmpty(config.vps.countryId)) {
                                    AppReport.reportNet("server_busy", "ip", config.vps.countryId);
                                } else {
                                    AppReport.reportNet("server_busy", "ip", "-1");
                                }
                            }
                            notifyFindBestServerCallback(callback, true, vpnServer.getVpn(), current, allSize);
                        } else {
                            // Intermediate progress; bestVpn may still be null if nothing has
                            // succeeded yet.
                            notifyFindBestServerCallback(callback, false, vpnServer.getVpn(), current, allSize);
                        }
                    }
                });
            }
        }
    }
}
