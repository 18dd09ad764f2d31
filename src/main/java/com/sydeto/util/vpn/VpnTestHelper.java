/*
 * Probes VPN servers over plain TCP and tests general internet reachability. isVpnExist runs a
 * shallow check: one ExistRunnable per config tries the config's servers in turn and stops at the
 * first that accepts a connection. isVpnExistDeep runs a deep check: one DeepRunnable per server
 * also sends bytes and waits for a reply. Both report through VPNExistCallback from the task
 * posted to ExecutorManager, or directly on the caller's thread when the list is empty.
 * connectionTest fetches generate_204 and reports the result and timing through VPNSpeedCallback
 * via DaemonHandler.
 */
package com.sydeto.util.vpn;

import com.sydeto.model.Vpn;
import com.sydeto.model.VpnConfig;
import com.sydeto.util.ExecutorManager;
import com.calbenia.util.DaemonHandler;
import com.calbenia.util.IoUtils;
import com.calbenia.util.log.OkLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.List;

/**
 * 检测 VPN
 */
public class VpnTestHelper {

    private static final String TAG = VpnTestHelper.class.getSimpleName();

    interface VPNExistCallback {
        // vpn ： VPN 信息
        // result ： 是否可用
        // connectTime ： 连接耗时
        void onCallback(Vpn vpn, boolean result, long connectTime);
    }

    private static class ExistRunnable implements Runnable {

        private final List<Vpn> vpnList;
        private final int timeout;
        private final VPNExistCallback callback;

        ExistRunnable(List<Vpn> vpnList, int timeout, VPNExistCallback callback) {
            this.vpnList = vpnList;
            this.timeout = timeout;
            this.callback = callback;
        }

        @Override
        public void run() {
            // current stays null until a server connects. useTime holds only the last attempt's
            // duration, not the total.
            Vpn current = null;
            long startTime;
            long useTime = -1;
            for (Vpn vpn : vpnList) {
                // Time is measured per server: if one server times out at 2000 ms and the next
                // connects in 150 ms, the callback reports 150.
                startTime = System.currentTimeMillis();
                try {
                    // A failed name lookup throws before connecting; the catch below counts it as
                    // unreachable.
                    if (isReachable(InetAddress.getByName(vpn.ip), vpn.remotePort, timeout)) {
                        current = vpn;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                useTime = System.currentTimeMillis() - startTime;
                OkLog.t(TAG).d("server %s port %d has tested,result is %b, The connection takes %d ms",
                        vpn.ip, vpn.remotePort, current != null, useTime);

                // 如果当前的可用了 则直接返回
                if (current != null) {
                    break;
                }
            }
            // Called once per run, either with the first reachable server and true, or with null
            // and false after all servers fail.
            callback.onCallback(current, current != null, useTime);
        }
    }


    /**
     * Tests one server. The measured time covers name lookup, connect, write and read.
     */
    private static class DeepRunnable implements Runnable {

        private final Vpn vpn;
        private final int connectTime;
        private final int readTime;
        private final VPNExistCallback callback;

        DeepRunnable(Vpn vpn, int connectTime, int readTime, VPNExistCallback callback) {
            this.vpn = vpn;
            this.connectTime = connectTime;
            this.readTime = readTime;
            this.callback = callback;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            boolean reachable = false;
            try {
                reachable = isReachable(InetAddress.getByName(vpn.ip), vpn.remotePort, connectTime, readTime);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The server is passed back even when unreachable, so the caller can tell which one
            // failed.
            callback.onCallback(vpn, reachable, System.currentTimeMillis() - startTime);
        }
    }

    /**
     * 浅度检测，如果 VPN 可连接则可用，否则不可用
     *
     * @param config
     * @param timeOut
     * @param callback
     */
    public static void isVpnExist(VpnConfig config, final int timeOut, final VPNExistCallback callback) {
        // A null or empty server list calls back synchronously with time -1, before any task is
        // posted. The config itself must not be null.
        final List<Vpn> vpnList = config.mList;
        if (vpnList == null || vpnList.isEmpty()) {
            callback.onCallback(null, false, -1);
            return;
        }
        ExecutorManager.postRequest(new ExistRunnable(vpnList, timeOut, callback));
    }

    /**
     * 深度检测, 如果数据传输正常才算可用
     *
     * @param config
     * @param timeOut
     * @param readTimeOut
     * @param callback
     */
    public static void isVpnExistDeep(VpnConfig config, final int timeOut, final int readTimeOut, final VPNExistCallback callback) {
        final List<Vpn> vpnList = config.mList;
        if (vpnList == null || vpnList.isEmpty()) {
            callback.onCallback(null, false, -1);
            return;
        }
        for (Vpn vpn : vpnList) {
            // One task per server, so the callback fires mList.size() times for this config and
            // callers must count one result per server.
            ExecutorManager.postRequest(new DeepRunnable(vpn, timeOut, readTimeOut, callback));
        }
    }


    /**
     * 连接检测
     *
     * @param remoteAddr - IP address of the host.
     * @param port       - Port of the host.
     * @param timeout    - Timeout in milliseconds.
     * @return True if the connection is successfully established, false otherwise.
     */
    private static boolean isReachable(InetAddress remoteAddr, int port, int timeout) {
        boolean isReachable = false;
        Socket socket = null;
        try {
            // A refused connection, a timeout or an unreachable host throws IOException and leaves
            // the result false. The socket is closed either way, so this only tests that the port
            // accepts TCP.
            socket = new Socket();
            InetSocketAddress endpointSocketAddr = new InetSocketAddress(remoteAddr, port);
            socket.connect(endpointSocketAddr, timeout);
            isReachable = socket.isConnected();
        } catch (IOException ignored) {
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        return isReachable;
    }

    /**
     * 可读写
     *
     * @param remoteAddr
     * @param port
     * @param timeout
     * @param readTimeout
     * @return
     */
    private static boolean isReachable(InetAddress remoteAddr, int port, int timeout, int readTimeout) {
        boolean isReachable = false;
        Socket socket = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            socket = new Socket();
            InetSocketAddress endpointSocketAddr = new InetSocketAddress(remoteAddr, port);
            socket.connect(endpointSocketAddr, timeout);
            isReachable = socket.isConnected();
            if (isReachable) {
                // The read timeout bounds the blocking read, so a silent server fails after
                // readTimeout ms.
                socket.setSoTimeout(readTimeout);
                os = socket.getOutputStream();
                is = socket.getInputStream();
                // The bytes sent are the URL text in the platform charset, not an HTTP request;
                // any reply at all counts as success.
                os.write("https://www.google.com".getBytes());
                os.flush();
                // At most 48 bytes are read, and their content is not checked; an end of stream
                // before any byte fails the check.
                byte[] buffer = new byte[48];
                isReachable = is.read(buffer) > 0;
            }
        } catch (IOException ignored) {
            // A failure while connecting, writing or reading, including a read timeout, ends here
            // and reports false.
            isReachable = false;
        } finally {
            // The streams are closed before the socket.
            IoUtils.close(is, os);
            IoUtils.close(socket);
        }
        return isReachable;
    }


    public interface VPNSpeedCallback {
        // connected : result
        // time : time
        void onCallback(boolean connected, long time);
    }

    /**
     * 获取当前是否能连接 google 获取 204
     *
     * @param vpnSpeedCallback
     */
    public static void connectionTest(final VPNSpeedCallback vpnSpeedCallback) {
        // The whole test runs in the task posted to ExecutorManager.
        ExecutorManager.postRequest(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                // These defaults (code -1, time 0, length -1) make any failure before the response
                // fall into the failure branch.
                int responseCode = -1;
                long time = 0;
                int length = -1;
                try {
                    URL url = new URL("https://www.google.com/generate_204");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // Redirects are not followed, so a 3xx answer keeps its own code and fails the
                    // check.
                    connection.setInstanceFollowRedirects(false);
                    connection.setUseCaches(false);

                    long currentTimeMillis = System.currentTimeMillis();
                    // The timer covers connecting and receiving the response headers. For a 4xx or
                    // 5xx answer this call throws, leaving responseCode at -1 and time at 0.
                    connection.getInputStream();
                    time = System.currentTimeMillis() - currentTimeMillis;
                    responseCode = connection.getResponseCode();
                    length = connection.getContentLength();
                } catch (Throwable ignored) {
                } finally {
                    // Success needs code 204 or 200 and a content length of exactly 0. A 200 with
                    // Content-Length 512, or with an unknown length (-1), reports false along with
                    // the measured time.
                    if (!((responseCode == 204 || responseCode == 200) && length == 0)) {
                        // 失败
                        notifySpeedCallback(vpnSpeedCallback, false, time);
                    } else {
                        //成功
                        notifySpeedCallback(vpnSpeedCallback, true, time);
                    }
                    // The callback is posted before the connection is disconnected.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The callback must not be null, because it is invoked without a check.
     */
    private static void notifySpeedCallback(final VPNSpeedCallback callback, final boolean result, final long time) {
        DaemonHandler.run(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(result, time);
            }
        });
    }
}
