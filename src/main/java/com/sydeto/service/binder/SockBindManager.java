/*
 * Keeps one process-wide binding to ShadowSocksVpnService and holds callers back until the remote
 * IShadowSocksService proxy is usable. ensureBinded runs a callback at once when the stored proxy
 * is alive. Otherwise it queues the callback and calls bindService. The ServiceConnection stores
 * the proxy, drains the queue on connect, and clears the proxy on disconnect. The sockService
 * field is the shared state read by isBinded, getSockService and the callbacks.
 */
package com.sydeto.service.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sydeto.IShadowSocksService;
import com.sydeto.service.ShadowSocksVpnService;
import com.sydeto.util.Action;
import com.sydeto.util.SockReport;
import com.calbenia.util.DaemonHandler;
import com.calbenia.util.log.OkLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SockBindManager {

    /**
     * Written only by the ServiceConnection below; null means not yet connected or disconnected.
     */
    private IShadowSocksService sockService = null;

    public interface ServiceBindCallback {
        void onServiceConnected();
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, with class
     * initialisation doing the locking.
     */
    private static class SingleHolder {
        private static SockBindManager manager = new SockBindManager();
    }

    /**
     * Callbacks waiting for a connection. Each is removed as it is notified, so it runs once per
     * queueing.
     */
    private final List<ServiceBindCallback> mServiceBindCallbacks = Collections.synchronizedList(new ArrayList<ServiceBindCallback>());

    public static SockBindManager getInstance() {
        return SingleHolder.manager;
    }

    /**
     * On the bound path the callback runs synchronously on the caller's thread; queued callbacks
     * run through DaemonHandler instead. A null callback still starts a bind.
     */
    public void ensureBinded(Context context, ServiceBindCallback callback) {
        if (isBinded()) {
            if (callback != null) {
                callback.onServiceConnected();
            }
        } else {
            addServiceBindCallback(callback);
            // The application context keeps the binding from being tied to the caller's Activity
            // lifecycle.
            Intent intent = new Intent(context.getApplicationContext(), ShadowSocksVpnService.class);
            intent.setAction(Action.SERVICE);
            // A failed bindService is only logged and reported as bind_service_error, and the
            // callback stays queued for a later successful connection.
            try {
                context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            } catch (Throwable e) {
                e.printStackTrace();
                SockReport.reportNet("bind_service_error", "reason", e.getMessage());
            }
            // onServiceConnected may have drained the queue between the check and the add.
            if (isBinded()) {
                notifyServiceBindCallback();
            }
        }
    }

    public IShadowSocksService getSockService() {
        return sockService;
    }

    private boolean isBinded() {
        // A proxy whose binder has died before onServiceDisconnected arrives counts as unbound, so
        // ensureBinded binds again.
        return sockService != null && sockService.asBinder().isBinderAlive();
    }

    /**
     * Synchronized like notifyServiceBindCallback, so adding and draining never interleave. The
     * contains check uses equals, so the same instance queued twice runs once.
     */
    private synchronized void addServiceBindCallback(ServiceBindCallback callback) {
        if (callback != null && !mServiceBindCallbacks.contains(callback)) {
            mServiceBindCallbacks.add(callback);
        }
    }

    private synchronized void notifyServiceBindCallback() {
        // Walking from the end keeps indices valid while removing, so callbacks are handed out
        // newest first: a queue of A, B, C gives C, B, A.
        for (int index = mServiceBindCallbacks.size() - 1; index >= 0; index--) {
            final ServiceBindCallback callback = mServiceBindCallbacks.remove(index);
            if (callback != null) {
                DaemonHandler.run(new Runnable() {
                    @Override
                    public void run() {
                        callback.onServiceConnected();
                    }
                });
            }
        }
    }


    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The proxy is stored before draining so that callbacks calling getSockService find
            // it.
            sockService = IShadowSocksService.Stub.asInterface(service);
            //通知绑定回调
            notifyServiceBindCallback();
            OkLog.v("onServiceConnected");
            try {
                OkLog.v("vpn state:" + sockService.getState());
            } catch (RemoteException e) {
                e.getStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            OkLog.v("onServiceDisconneted");
            try {
                if (sockService != null) {
                    OkLog.v("ServiceState:" + sockService.getState());
                }
            } catch (RemoteException e) {
                e.getStackTrace();
            }

            // Clearing it makes isBinded false, so the next ensureBinded binds again.
            sockService = null;
        }
    };
}
