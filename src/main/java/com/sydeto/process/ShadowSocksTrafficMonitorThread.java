/*
 * Receives cumulative traffic totals from a peer over a filesystem Unix socket in the service's
 * files directory and turns them into the connection-speed notification. Each accepted connection
 * is handled on a one-thread pool, which stores the totals in volatile fields. The accept loop
 * then refreshes the notification at most every 1.5 s, using the change since the last refresh.
 * Bind or accept failures close the socket, clear the notification and retry after a growing
 * delay. stopThread ends the loop by closing the socket and removing the notification.
 */
package com.sydeto.process;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.sydeto.SocksApp;
import com.sydeto.notify.ConnectionInfoNotificationUtil;
import com.sydeto.service.ShadowSocksVpnService;
import com.sydeto.util.SockReport;
import com.calbenia.util.IoUtils;
import com.calbenia.util.log.OkLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShadowSocksTrafficMonitorThread extends Thread {
    private static final String TAG = "TrafficThread";
    /**
     * Retries run while the counter is 0 through 5, so six retries happen before the thread stops.
     * The counter is never reset after a success.
     */
    private static final int MAX_RETRY_TIMES = 5;

    private ShadowSocksVpnService service;
    private volatile boolean isRunning = true;
    private volatile int mRetryTimes=0;

    private File mStatFile;
    private volatile LocalServerSocket serverSocket = null;

    /**
     * Starting at 0 makes the first check pass the 1.5 s throttle at once.
     */
    private long lastNotifyTS = 0;
    private volatile long rxTotal = 0;
    private long rxTotalLastNotify = 0;
    private volatile long txTotal = 0;
    private long txTotalLastNotify = 0;
    public ShadowSocksTrafficMonitorThread(ShadowSocksVpnService service) {
        this.service = service;
        mStatFile =  new File(this.service.getFilesDir(), "stat_path");
    }


    private void closeServerSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception e) {
                SockReport.reportDisConFail("vpn_thread_close_fail");
                OkLog.t(TAG).e(e, "error close ShadowSocksTrafficMonitorThread serverSocket");
            }
            serverSocket = null;
        }
    }

    private void doRun() {
        // An old socket file at this path would make the bind fail, so it is removed first.
        mStatFile.delete();
        LocalSocket localSocket = null;
        try {
            localSocket = new LocalSocket();
            localSocket.bind(new LocalSocketAddress(mStatFile.getAbsolutePath(),
                    LocalSocketAddress.Namespace.FILESYSTEM));

            // Wraps the already bound descriptor, so the server listens on the filesystem path and
            // not in the abstract namespace that the LocalServerSocket(String) constructor uses.
            serverSocket = new LocalServerSocket(localSocket.getFileDescriptor());
        } catch (Exception e) {
            IoUtils.close(localSocket);
            OkLog.t(TAG).e(e,"unable to bind stat file");
            doRunOnError();
            return;
        }
        // A single worker applies the updates one at a time, in arrival order.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        checkToShowNotification();
        while (isRunning) {
            try {
                // Blocks until a peer connects. When stopThread closes the socket this call
                // throws, and the catch then sees isRunning false and does not retry.
                final LocalSocket socket = serverSocket.accept();

                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        InputStream input = null;
                        OutputStream output = null;
                        try {
                            input = socket.getInputStream();
                            output = socket.getOutputStream();

                            // two little-endian longs: tx total, then rx total
                            byte[] buffer = new byte[2 * Long.SIZE / Byte.SIZE];
                            if (input.read(buffer) != buffer.length) {
                                throw new IOException("unexpected traffic stat length");
                            }
                            ByteBuffer stat = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
                            txTotal = stat.getLong(0);
                            rxTotal = stat.getLong(8);
                            // A zero byte acknowledges the stat. Short or failed input gets no
                            // reply, and the socket is just closed.
                            output.write(0);
                        } catch (Throwable e) {
                        }finally {
                            IoUtils.close(input, output);
                        }
                        IoUtils.close(socket);
                    }
                });
                // Runs on the accept thread, so it may read totals that the worker has not yet
                // updated for this connection.
                checkToShowNotification();
            }catch (Throwable e){
                e.printStackTrace();
                OkLog.t(TAG).e(e,"error when accept socket");
                // The nested doRun creates its own pool, so this one is shut down first.
                pool.shutdown();
                doRunOnError();
            }
        }
        pool.shutdown();
    }

    private void doRunOnError(){
        if(isRunning){
            if(mRetryTimes>MAX_RETRY_TIMES){
                stopThread();
                return;
            }
            closeServerSocket();
            clearNotification();
            try {
                // Delays grow by one second per retry: 500, 1500, 2500 ms and so on, up to 5500
                // ms.
                sleep(500 + 1000 * mRetryTimes);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mRetryTimes++;
            // A stopThread call during the sleep ends the retries.
            if (isRunning) {
                doRun();
            }
        }
    }

    @Override
    public void run() {
        doRun();
    }

    public void stopThread(){
        isRunning = false;
        closeServerSocket();
        clearNotification();
    }

    private void checkToShowNotification(){
        if(!isRunning){
            clearNotification();
            return;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - lastNotifyTS;
        if(elapsed < 1500)return;
        // Rates come out in bytes per second. Example: rx rising by 3,000,000 over 2000 ms gives
        // 1,500,000, which is shown as 1464.84.
        ConnectionInfoNotificationUtil.showNotification(getAppContext(), (rxTotal-rxTotalLastNotify)*1000/elapsed, (txTotal-txTotalLastNotify)*1000/elapsed);
        txTotalLastNotify = txTotal;
        rxTotalLastNotify = rxTotal;
        lastNotifyTS = now;
    }
    private void clearNotification(){
        ConnectionInfoNotificationUtil.clearSpeedNotification(getAppContext());
    }
    private Context getAppContext(){
        // Falls back to the application object when no service is set.
        return service == null? SocksApp.getApp() : service.getApplicationContext();
    }
}
