package com.sydeto.service;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sydeto.R;
import com.sydeto.jni.JniHelper;
import com.sydeto.notify.ConnectionInfoNotificationUtil;
import com.sydeto.process.GuardedProcess;
import com.sydeto.process.ServiceCheckerThread;
import com.sydeto.process.ShadowSocksTrafficMonitorThread;
import com.sydeto.process.ShadowSocksVpnThread;
import com.sydeto.state.ActionConstants;
import com.sydeto.state.SockState;
import com.sydeto.util.SockReport;
import com.sydeto.util.SockToast;
import com.sydeto.util.pref.ProxyPref;
import com.sydeto.util.pref.SettingPref;
import com.sydeto.util.vpn.AddressUtils;
import com.sydeto.util.vpn.OvertureHelper;
import com.sydeto.util.vpn.ProxyAppsUtil;
import com.calbenia.util.log.OkLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * 具体实现服务类，开启本地 ShadowSocks 并联接远程 ShadowSocks 服务器，开启 Tun2Socks 并转发 ShadowSocks 的流量
 */
public class ShadowSocksVpnService extends BaseService {
    private static final String TAG = "ShadowsocksVpnService";

    private GuardedProcess sslocalProcess;              // 本地 ShadowSocks 进程
    private GuardedProcess tun2socksProcess;            // Tun2Socks 进程
    private GuardedProcess overtureProcess;             // overture 进程

    /**
     * Held so stopRunner can close the tunnel; tun2socks receives only the raw number from getFd,
     * and closing this object closes the descriptor that number refers to.
     */
    private ParcelFileDescriptor vpnPFD = null;         // 整个 Vpn 的文件 FD

    private ShadowSocksVpnThread vpnThread;             // Vpn 服务监听守护线程
    private ShadowSocksTrafficMonitorThread trafficMonitorThread;// 流量监听线程
    private ServiceCheckerThread checkerThread;          // 功能性监听线程，比如控制连接时长

    //虚拟网关
    private static final String PRIVATE_VLAN = "26.26.26.%s";
    private static final String PRIVATE_VLAN6 = "fdfe:dcba:9876::%s";

    // 默认的MTU传输单元为1500字节
    private static final int VPN_MTU = 1500;

    private int localPort = 2769;

    // 开启本地 ShadowSocks 服务
    public void startShadowsocksDaemon() throws IOException {
        // A missing config ends the attempt with the error state and a teardown before any process
        // starts; the later steps in handleConnection check config themselves and skip their work
        // when it is null.
        if (config == null) {
            changeState(SockState.STATE_ERROR);
            stopRunner(true);
            SockReport.reportConFail("config_null");
        } else {

            //如果关键的三个参数有缺失
            if (TextUtils.isEmpty(config.ip) || TextUtils.isEmpty(config.method) || TextUtils.isEmpty(config.password)) {
                // Same abort path when the server address, cipher method or password is empty.
                changeState(SockState.STATE_ERROR);
                stopRunner(true);
                SockReport.reportConFail("config_prams_null");
            } else {
                // A host name is resolved to an address here; if resolution yields nothing, only a
                // failure report is sent and config.ip keeps the original name, which is then
                // passed to the process.
                if (!AddressUtils.isNumeric(config.ip)) {
                    String ip = AddressUtils.resolve(config.ip, true);
                    if (TextUtils.isEmpty(ip)) {
                        SockReport.reportConFail("ip_resolve_fail");
                    } else {
                        config.ip = ip;
                    }
                }

                List<String> cmd = new ArrayList<>();
                cmd.add(getApplicationInfo().nativeLibraryDir + "/libss-local.so");
                cmd.add("-V");
                cmd.add("-u");
                cmd.add("-b");
                cmd.add("127.0.0.1");
                cmd.add("-s");
                cmd.add(config.ip);
                cmd.add("-p");
                cmd.add(String.valueOf(config.remotePort));
                cmd.add("-l");
                cmd.add(String.valueOf(localPort));
                cmd.add("-k");
                cmd.add(config.password);
                cmd.add("-m");
                cmd.add(config.method);
                //添加个默认的超时
                cmd.add("-t");
                cmd.add("600");

                sslocalProcess = new GuardedProcess(this, cmd.toArray(new String[0])).start();
            }
        }
    }

    public void startDnsDaemon() throws IOException {
        if (config != null) {
            String overtureBin = getApplicationInfo().nativeLibraryDir + "/liboverture.so";
            // OvertureHelper writes "overture-vpn.conf" under the files directory from localPort;
            // the returned path is handed to the binary with -c.
            String overtureConfigPath = OvertureHelper.buildOvertureConfig(getFilesDir(), "overture-vpn.conf", localPort);
            overtureProcess = new GuardedProcess(this, overtureBin, "-c", overtureConfigPath, "-V").start();
        }
    }

    /**
     * Returns the tunnel descriptor number, or -1 when config is null or establish fails;
     * handleConnection ignores the value, and success is reported later from the tun2socks
     * callback.
     */
    private int startVpnDaemon() throws IOException {
        int fd = -1;
        if (config != null) {

            //初始化VPN Builder
            Builder builder = new Builder();
            String vpnGateway = String.format(Locale.ENGLISH, PRIVATE_VLAN, "1");

            builder.setSession(getResources().getString(R.string.app_name))
                    .setMtu(VPN_MTU)
                    .addAddress(vpnGateway, 24);

            // Four fixed resolvers are installed for every connection regardless of settings.
            String[] dnsServers = "8.8.8.8,208.67.222.222,199.85.126.10,209.244.0.3".split(",");
            for (String dns : dnsServers) {
                builder.addDnsServer(dns);
            }

            OkLog.t(TAG).v("startRealVpn!!!!");

            //IPv6 开启
            if (config.ipV6) {
                // With IPv6 on, the interface takes fdfe:dcba:9876::1/126 and route ::/0 sends all
                // IPv6 traffic into the tunnel; tun2socks gets ::2 of the same prefix.
                builder.addAddress(String.format(Locale.ENGLISH, PRIVATE_VLAN6, "1"), 126);
                builder.addRoute("::", 0);
            }

            //分应用代理
            if (ProxyAppsUtil.isSupport() && ProxyPref.getProxyApps(this)) {
                // Per-app mode: only the selected packages plus system apps are routed through the
                // tunnel; a package the builder rejects is logged and skipped so the others are
                // still added.
                LinkedHashSet<String> pkgs = getProxyApps();
                try {
                    for (String pkgName : pkgs) {
                        try {
                            builder.addAllowedApplication(pkgName);
                        } catch (Throwable e) {
                            OkLog.e(e, "Invalid package name");
                        }
                    }
                } catch (Throwable e) {
                    OkLog.e(e, "Invalid package name");
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Outside per-app mode the app's own package is excluded, so connections made
                // under the app's identity, including its child processes, bypass the tunnel
                // instead of looping back into it.
                try {
                    builder.addDisallowedApplication(getPackageName());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            //全部 IPv4 流量都经过此VPN
            builder.addRoute("0.0.0.0", 0);

            // establish returns null when VPN permission has not been granted or was revoked; an
            // IllegalStateException is folded into the same null path.
            try {
                vpnPFD = builder.establish();
            } catch (IllegalStateException e) {
                vpnPFD = null;
            }
            if (null == vpnPFD) {
                changeState(SockState.STATE_ERROR);
                stopRunner(true);
                SockToast.showToast(this, R.string.vpn_error_need_to_reboot_device);
                SockReport.reportConFail("pfd_not_found");
            } else {
                // The descriptor stays owned by vpnPFD; only its number is passed to tun2socks via
                // --tunfd and later to sendFd.
                fd = vpnPFD.getFd();
                int tunFd = fd;
                //虚拟网关IP地址
                String remoteVpnGateway = String.format(Locale.ENGLISH, PRIVATE_VLAN, "2");
                List<String> cmd = new ArrayList<>();
                cmd.add(getApplicationInfo().nativeLibraryDir + "/libtun2socks.so");
                cmd.add("--netif-ipaddr");
                cmd.add(remoteVpnGateway);
                cmd.add("--netif-netmask");
                cmd.add("255.255.255.0");
                cmd.add("--socks-server-addr");
                cmd.add("127.0.0.1:" + localPort);
                cmd.add("--tunfd");
                cmd.add(String.valueOf(tunFd));
                cmd.add("--tunmtu");
                cmd.add(String.valueOf(VPN_MTU));
                cmd.add("--sock-path");
                cmd.add("sock_path");
                cmd.add("--loglevel");
                cmd.add("3");
                if (config.ipV6) {
                    cmd.add("--netif-ip6addr");
                    cmd.add(String.format(Locale.ENGLISH, PRIVATE_VLAN6, "2"));
                }
                cmd.add("--enable-udprelay");

                if (!SettingPref.isDNSForwarding(this)) {
                    cmd.add("--dnsgw");
                    cmd.add(String.format(Locale.ENGLISH, "%s:%d", "127.0.0.1", localPort + 53));
                }
                // The callback given to start performs the descriptor hand-off; the state becomes
                // connected only when sendFd succeeds, otherwise the error path, teardown and a
                // toast follow.
                tun2socksProcess = new GuardedProcess(this, cmd.toArray(new String[0])).start(new GuardedProcess.CallBack() {
                    @Override
                    public void execute() {
                        if (sendFd(tunFd)) {
                            changeState(SockState.STATE_CONNECTED);
                        } else {
                            SockReport.reportConFail("send_fd_fail");
                            changeState(SockState.STATE_ERROR);
                            stopRunner(true);
                            SockToast.showToast(ShadowSocksVpnService.this, R.string.vpn_error_common);
                        }
                    }
                });
            }
        }

        return fd;
    }

    @NonNull
    private LinkedHashSet<String> getProxyApps() {
        // Merges installed system apps into the user-selected set; the LinkedHashSet keeps the
        // selected packages first in their original order and ignores duplicates.
        LinkedHashSet<String> pkgs = ProxyAppsUtil.getProxyAppsPkgNames(this);
        List<String> systemApps = ProxyAppsUtil.getSystemApps(this);
        if (systemApps != null && !systemApps.isEmpty()) {
            for (String appName : systemApps) {
                if (!pkgs.contains(appName)) {
                    pkgs.add(appName);
                }
            }
        }
        return pkgs;
    }

    //开启Vpn监听线程
    private void startVpnThread() {
        // Each start method stops any existing thread of the same kind first, so a repeated
        // connect does not leave an earlier thread running unstopped.
        stopVpnThread();
        vpnThread = new ShadowSocksVpnThread(this);
        vpnThread.start();
    }

    private void startTrafficThread() {
        stopTrafficThread();
        trafficMonitorThread = new ShadowSocksTrafficMonitorThread(this);
        trafficMonitorThread.start();
    }

    private void startCheckerThread() {
        stopCheckerThread();
        // When the checker reports that connection time has run out, the user is told, an activity
        // for the action package name + STATE_DISCONNECTED_FOR_POINT_NOT_ENOUGH is launched in a
        // new task, as a start from a service requires, and the connection stops.
        checkerThread = new ServiceCheckerThread(sockState, new ServiceCheckerThread.CheckerCallBack() {
            @Override
            public void call() {
                SockToast.showToast(ShadowSocksVpnService.this, getString(R.string.vpn_stop_for_not_enough_time));
                //打开提示界面，停止连接
                Intent intent = new Intent();
                intent.setAction(getPackageName() + ActionConstants.STATE_DISCONNECTED_FOR_POINT_NOT_ENOUGH);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopRunner(true);
            }
        });
        checkerThread.start();
    }

    /**
     * Tries four times (i = 1..4), sleeping 1, 2, 3, then 4 seconds before each attempt, so it
     * gives up after about 10 seconds; an attempt succeeds when JniHelper.sendFd returns anything
     * but -1.
     */
    private boolean sendFd(int fd) {
        if (fd != -1) {
            for (int i = 1; i < 5; i++) {
                try {
                    Thread.sleep(i * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The descriptor is sent to the socket file sock_path in the app files directory,
                // the same name passed to tun2socks as --sock-path.
                File fileSockPath = new File(getFilesDir(), "sock_path");
                if (JniHelper.sendFd(fd, fileSockPath.getAbsolutePath()) != -1) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        OkLog.t(TAG).v("onBind");
        String action = intent.getAction();
        // The system binds with VpnService.SERVICE_INTERFACE and gets VpnService's own binder; any
        // other caller gets the app's binder, with the error notification shown first when no
        // connection is active.
        if (TextUtils.equals(VpnService.SERVICE_INTERFACE, action)) {
            return super.onBind(intent);
        } else {
            OkLog.t(TAG).v("getBinder");
            if (sockState.isDisconnectingOrDisconnected()) {
                ConnectionInfoNotificationUtil.showErrorNotification(this);
            }
            return binder;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OkLog.t(TAG).v("onCreate");
    }

    @Override
    public void onRevoke() {
        stopRunner(true);
        OkLog.t(TAG).v("onRevoke");
    }

    //启动服务的入口函数
    @Override
    public void connect() {
        // Clears a stale error notification, then starts itself as a service (foreground on
        // Android O and later) so it keeps running apart from bound clients.
        ConnectionInfoNotificationUtil.clearErrorNotification(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, ShadowSocksVpnService.class));
        } else {
            startService(new Intent(this, ShadowSocksVpnService.class));
        }

        startVpnThread();
        startTrafficThread();
        startCheckerThread();
        // Leftover processes from a previous attempt are destroyed before new ones start on the
        // same port.
        killProcesses();

        try {
            handleConnection();
        } catch (IOException e) {
            e.printStackTrace();
            changeState(SockState.STATE_ERROR);
            stopRunner(true);
        }
    }

    /**
     * Order matters: the ShadowSocks listener and DNS helper are launched before the tunnel is
     * built, since tun2socks points at them.
     */
    public void handleConnection() throws IOException {
        OkLog.t(TAG).d("handleConnection");
        startShadowsocksDaemon();
        if (!SettingPref.isDNSForwarding(this)) {
            startDnsDaemon();
        }
        startVpnDaemon();
    }

    @Override
    public void stopRunner(boolean stopService) {
        // The error notification is shown on every call, even when the state check below returns
        // early.
        ConnectionInfoNotificationUtil.showErrorNotification(this);

        // 服务已停止，无需重复停止
        if (sockState.isDisconnectingOrDisconnected()) {
            // Makes repeated calls harmless, for example from a failed start path and then
            // onRevoke.
            return;
        }

        // Only a full stop clears config and reports; with false, teardown runs without entering
        // the disconnecting state.
        if (stopService) {
            config = null;
            changeState(SockState.STATE_DISCONNECTING);
            SockReport.reportDisConSuc("vpn_stop");
        }

        // Teardown order: the VPN thread stops, child processes are destroyed before the tunnel
        // descriptor is closed, the remaining threads stop, and the disconnected state is set
        // last.
        stopVpnThread();
        killProcesses();
        closeVpnPFD();
        stopTrafficThread();
        stopCheckerThread();
        stopSelf();
        changeState(SockState.STATE_DISCONNECTED);
    }

    /**
     * If close throws, vpnPFD stays non-null and the failure is reported.
     */
    private void closeVpnPFD() {
        if (vpnPFD != null) {
            try {
                vpnPFD.close();
                vpnPFD = null;
            } catch (IOException e) {
                SockReport.reportDisConFail("pfd_close_fail");
                OkLog.t(TAG).e(e, "error close vpn PFD");
            }
        }
    }

    private void stopVpnThread() {
        if (vpnThread != null) {
            vpnThread.stopThread();
            vpnThread = null;
        }
    }

    private void stopTrafficThread() {
        if (trafficMonitorThread != null) {
            trafficMonitorThread.stopThread();
            trafficMonitorThread = null;
        }
    }

    private void stopCheckerThread() {
        if (checkerThread != null) {
            checkerThread.stopThread();
            checkerThread = null;
        }
    }


    private void killProcesses() {
        if (sslocalProcess != null) {
            sslocalProcess.destroy();
            sslocalProcess = null;
        }
        if (tun2socksProcess != null) {
            tun2socksProcess.destroy();
            tun2socksProcess = null;
        }
        if (overtureProcess != null) {
            overtureProcess.destroy();
            overtureProcess = null;
        }
    }

    @Override
    public void permissionDenied() {
        changeState(SockState.STATE_PERMISSION);
        stopRunner(true);
    }

    /**
     * Set a maximum time duration for the current connection.
     *
     * @param duration total seconds of the duration
     */
    @Override
    public void startConnectedCounterToStopVPN(long duration, final boolean useInCurrentSample) {
        // Has effect only after connect has created the checker thread; the flag is passed to it
        // inverted.
        if (checkerThread != null) {
            checkerThread.setMaxConnectedDuration(duration, !useInCurrentSample);
        }
    }

    @Override
    public long getVPNConnectedInSampleRemainSeconds() {
        // -1 means no checker thread exists, as before connect or after stopRunner has cleared it.
        return (checkerThread != null) ? checkerThread.getRemainConnectedDurationInSecondsWithCheck() : -1L;
    }

    @Override
    public Context getContext() {
        return getBaseContext();
    }
}
