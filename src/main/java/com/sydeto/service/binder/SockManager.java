/*
 * Static client facade over SockBindManager for the VPN service. Commands go through ensureBinded,
 * so they run immediately when bound, or after the bind completes. The commands are start, stop,
 * permissionDenied, the stop counter, and callback register and unregister. Queries read whatever
 * proxy exists now and return defaults when there is none: getState gives STATE_DISCONNECTED,
 * getCurrentVpn null, and the remaining seconds -1. Each service* helper catches Throwable, so
 * remote failures only print a stack trace.
 */
package com.sydeto.service.binder;

import android.os.RemoteException;

import com.sydeto.IShadowSocksServiceCallback;
import com.sydeto.SocksApp;
import com.sydeto.model.Vpn;
import com.sydeto.state.SockState;

public class SockManager {

    public static void startVpn(final Vpn vpn) {
        // Each call makes a new anonymous callback, so the duplicate check in SockBindManager
        // never merges two requests; two quick startVpn calls both run.
        SockBindManager.getInstance().ensureBinded(SocksApp.getApp(), new SockBindManager.ServiceBindCallback() {
            @Override
            public void onServiceConnected() {
                serviceStart(vpn);
            }
        });
    }

    public static void permissionDenied() {
        SockBindManager.getInstance().ensureBinded(SocksApp.getApp(), new SockBindManager.ServiceBindCallback() {
            @Override
            public void onServiceConnected() {
                servicePermissionDenied();
            }
        });
    }

    public static void stop() {

        SockBindManager.getInstance().ensureBinded(SocksApp.getApp(), new SockBindManager.ServiceBindCallback() {
            @Override
            public void onServiceConnected() {
                serviceStop();
            }
        });
    }

    /**
     * Never triggers a bind: when unbound, or when the remote call throws, it returns
     * STATE_DISCONNECTED.
     */
    public static int getState() {
        int state = SockState.STATE_DISCONNECTED;
        try {
            if (SockBindManager.getInstance().getSockService() != null) {
                state = SockBindManager.getInstance().getSockService().getState();
            }
        } catch (Throwable ignored) {
        }
        return state;
    }

    public static void startConnectedCounterToStopVPN(final long maxSeconds, final boolean useInCurrentSample) {
        SockBindManager.getInstance().ensureBinded(SocksApp.getApp(), new SockBindManager.ServiceBindCallback() {
            @Override
            public void onServiceConnected() {
                serviceStartConnectedCounterToStopVPN(maxSeconds, useInCurrentSample);
            }
        });
    }

    public static void registerCallback(final IShadowSocksServiceCallback callBack) {
        SockBindManager.getInstance().ensureBinded(SocksApp.getApp(), new SockBindManager.ServiceBindCallback() {
            @Override
            public void onServiceConnected() {
                serviceRegisterCallback(callBack);
            }
        });
    }


    public static void unRegisterCallback(final IShadowSocksServiceCallback callBack) {
        SockBindManager.getInstance().ensureBinded(SocksApp.getApp(), new SockBindManager.ServiceBindCallback() {
            @Override
            public void onServiceConnected() {
                serviceUnRegisterCallback(callBack);
            }
        });
    }

    public static Vpn getCurrentVpn() {
        try {
            if (SockBindManager.getInstance().getSockService() != null) {
                return SockBindManager.getInstance().getSockService().getCurrentVpn();
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * When unbound it starts a bind with an empty callback so that a later call can get a real
     * value, but this call still returns -1. A RemoteException from a bound service also yields
     * -1.
     */
    public static long getVPNConnectedInSampleRemainSeconds() {
        if (SockBindManager.getInstance().getSockService() != null) {
            try {
                return SockBindManager.getInstance().getSockService().getVPNConnectedInSampleRemainSeconds();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            SockBindManager.getInstance().ensureBinded(SocksApp.getApp(), new SockBindManager.ServiceBindCallback() {
                @Override
                public void onServiceConnected() {

                }
            });
        }
        return -1;
    }


    /**
     * Counts CONNECTING as connected. An unbound service reads as STATE_DISCONNECTED, so the
     * result is false.
     */
    public static boolean isConnected() {
        int state = getState();
        return state == SockState.STATE_CONNECTED || state == SockState.STATE_CONNECTING;
    }

    /**
     * Runs after ensureBinded saw a live binding. If the proxy was cleared in the meantime, the
     * NullPointerException is caught like any remote failure.
     */
    private static void serviceStart(Vpn vpn) {
        try {
            SockBindManager.getInstance().getSockService().start(vpn);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void servicePermissionDenied() {
        try {
            SockBindManager.getInstance().getSockService().permissionDenied();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, unlike most helpers, so it can be called directly without waiting for a bind; it
     * then depends on a connection already existing.
     */
    public static void serviceStop() {
        try {
            SockBindManager.getInstance().getSockService().stop();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void serviceStartConnectedCounterToStopVPN(long maxSeconds, boolean useInCurrentSample) {
        try {
            SockBindManager.getInstance().getSockService().startConnectedCounterToStopVPN(maxSeconds, useInCurrentSample);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Public as well, so direct callers must make sure the service is already bound.
     */
    public static void serviceRegisterCallback(IShadowSocksServiceCallback callBack) {
        try {
            SockBindManager.getInstance().getSockService().registerCallback(callBack);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private static void serviceUnRegisterCallback(IShadowSocksServiceCallback callBack) {
        try {
            SockBindManager.getInstance().getSockService().unRegisterCallback(callBack);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
