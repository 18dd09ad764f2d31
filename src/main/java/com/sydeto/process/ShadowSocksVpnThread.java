/*
 * Serves socket-protect requests from a peer over a filesystem Unix socket named protect_path in
 * the service's files directory. Each connection sends one byte along with a socket descriptor as
 * ancillary data. A four-thread pool reads the raw descriptor number through reflection, asks the
 * VPN service to protect it, hands it to JniHelper.close and replies with one status byte. Bind or
 * accept failures close the socket and retry after a growing delay. Once the retries run out, the
 * service is stopped, set to the error state, and a toast is shown.
 */
package com.sydeto.process;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.sydeto.R;
import com.sydeto.jni.JniHelper;
import com.sydeto.service.ShadowSocksVpnService;
import com.sydeto.state.SockState;
import com.sydeto.util.SockReport;
import com.sydeto.util.SockToast;
import com.calbenia.util.IoUtils;
import com.calbenia.util.log.OkLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShadowSocksVpnThread extends Thread {
    private String TAG = "ShadowSocksVpnService";
    private ShadowSocksVpnService service;
    private volatile boolean isRunning = true;
    private volatile int mRetryTimes = 0;
    private static final int MAX_RETRY_TIMES = 5;
    private File mProtectFile;

    /**
     * Looked up once in the constructor. It reads the int descriptor behind a FileDescriptor, and
     * it stays null if the method is not found.
     */
    private Method getInt = null;
    private volatile LocalServerSocket serverSocket = null;
    public ShadowSocksVpnThread(ShadowSocksVpnService service) {
        this.service = service;
        mProtectFile = new File(service.getFilesDir(), "protect_path");
        try {
            getInt = FileDescriptor.class.getDeclaredMethod("getInt$");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    private void closeServerSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception e) {
                SockReport.reportDisConFail("vpn_thread_close_fail");
                OkLog.t(TAG).e(e,"error close ShadowsocksVpnThread serverSocket");
            }
            serverSocket = null;
        }
    }

    public void stopThread(){
        isRunning = false;
        closeServerSocket();
    }

    @Override
    public void run() {
        doRun();

    }

    private void doRun(){
        boolean protectFileExisted = mProtectFile.exists();
        // The path must not exist for the bind to succeed, so any leftover file is deleted first.
        // Both results are logged.
        boolean deleteRet = mProtectFile.delete();
        OkLog.t(TAG).d("ShadowsocksVpnThread  ,  name : %s , mProtectFile exist:  %b , file delete :%b",getName(), protectFileExisted,deleteRet);
        LocalSocket localSocket = null;
        try {
            localSocket = new LocalSocket();
            localSocket.bind(new LocalSocketAddress(mProtectFile.getAbsolutePath(),
                    LocalSocketAddress.Namespace.FILESYSTEM));

            serverSocket = new LocalServerSocket(localSocket.getFileDescriptor());
        } catch (Exception e) {
            IoUtils.close(localSocket);
            OkLog.t(TAG).e(e,"unable to bind protect file");
            doRunOnError();
            return;
        }
        // Four workers let several protect requests be served at once while the loop keeps
        // accepting.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        while (isRunning) {
            try {
                final LocalSocket socket = serverSocket.accept();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        InputStream input = null;
                        OutputStream output = null;
                        try {
                            input = socket.getInputStream();
                            output = socket.getOutputStream();
                            // The single byte read here is what brings in the ancillary
                            // descriptors, so getAncillaryFileDescriptors must come after it.
                            input.read();

                            FileDescriptor fds[] = socket.getAncillaryFileDescriptors();
                            // If no descriptor arrived, no reply byte is written and the socket is
                            // just closed.
                            if (fds != null && fds.length > 0) {
                                int fd = (int) getInt.invoke(fds[0]);

                                // VpnService.protect keeps this socket's traffic outside the VPN
                                // tunnel, so the peer's own connections are not routed back into
                                // it.
                                boolean isProtected = service.protect(fd);

                                // This process's copy of the descriptor, received with the
                                // message, is passed to JniHelper.close once protect has run.
                                JniHelper.close(fd);
                                // notify result
                                if (isProtected) {
                                    output.write(0);
                                } else {
                                    output.write(1);
                                }
                            }
                        } catch (Exception e) {
                            OkLog.t(TAG).e(e,"Error when protect socket");
                        }finally {
                            IoUtils.close(input, output);
                        }
                        IoUtils.close(socket);
                    }
                });
            }catch (Exception e){
                // A stopThread call closing the socket also lands here. doRunOnError then returns
                // at once because isRunning is false.
                OkLog.t(TAG).d("Error when accept socket file exist : %b", mProtectFile.exists());
                pool.shutdown();
                doRunOnError();

            }
        }
        pool.shutdown();
    }
    private void doRunOnError(){
        if(isRunning){
            // Six retries run, with delays from 500 ms up to 5500 ms. A seventh failure gives up:
            // it reports the failure, stops the runner, sets the error state and shows a toast.
            if(mRetryTimes>MAX_RETRY_TIMES){
                SockReport.reportConFail("vpn_thread_socket_fail");
                service.stopRunner(true);
                service.changeState(SockState.STATE_ERROR);
                SockToast.showToast(service, R.string.vpn_error_common);
                return;
            }
            closeServerSocket();
            try {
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

}
