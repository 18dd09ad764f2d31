/*
 * Base for the VPN service: holds the current Vpn config and a SockState shared with the
 * SockBinder exposed to clients, and runs the start sequence that asks for VPN consent before
 * handing over to the subclass's connect(). Subclasses supply connect, stopRunner and the timing
 * and permission hooks.
 */
package com.sydeto.service;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.sydeto.IShadowSocksService;
import com.sydeto.SockEnsureActivity;
import com.sydeto.model.Vpn;
import com.sydeto.service.binder.SockBinder;
import com.sydeto.state.SockState;
import com.sydeto.util.SockReport;

public abstract class BaseService extends VpnService {
    /**
     * Volatile, so a config set by startRunner is seen by other threads calling getCurrentVpn.
     */
    volatile Vpn config = null;
    SockState sockState = new SockState();
    IShadowSocksService.Stub binder = new SockBinder(this, sockState).build();

    public abstract void startConnectedCounterToStopVPN(long duration, boolean useInCurrentSample);

    public abstract long getVPNConnectedInSampleRemainSeconds();

    public abstract Context getContext();

    public abstract void permissionDenied();

    /**
     * A null config keeps the previous one; while connecting or connected the call only replaces
     * the config and returns without reconnecting.
     */
    public void startRunner(Vpn config) {
        if (config != null) {
            this.config = config;
        }
        if (sockState.isConnectingOrConnected()) {
            return;
        }
        SockReport.reportConSuc("vpn_start");
        // A non-null intent means the user has not yet granted VPN consent; the activity needs
        // FLAG_ACTIVITY_NEW_TASK because it is started from a service.
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            SockReport.reportConSuc("vpn_prepare");
            Intent intent = new Intent(this, SockEnsureActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            stopRunner(false);
        } else {
            // The state changes before connect() so observers see CONNECTING first.
            changeState(SockState.STATE_CONNECTING);
            connect();
        }
    }

    public abstract void connect();

    public Vpn getCurrentVpn() {
        return config;
    }

    public void changeState(int state) {
        changeState(state, null);
    }

    protected void changeState(int state, String msg) {
        sockState.notifyStateChange(state, true, config, msg);
    }

    public int getState() {
        return sockState.getCurrentState();
    }

    public abstract void stopRunner(boolean stopService);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate this service on its own after killing it.
        return START_NOT_STICKY;
    }
}
