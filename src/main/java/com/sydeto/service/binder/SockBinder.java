/*
 * Service-side IShadowSocksService implementation returned by build(), forwarding each remote call
 * to the BaseService or SockState given to the constructor. Every method tolerates a null
 * collaborator. getState then reports STATE_DISCONNECTED, getCurrentVpn null, and the
 * remaining-seconds query -1. The void calls do nothing.
 */
package com.sydeto.service.binder;

import android.os.RemoteException;

import com.sydeto.IShadowSocksService;
import com.sydeto.IShadowSocksServiceCallback;
import com.sydeto.model.Vpn;
import com.sydeto.service.BaseService;
import com.sydeto.state.SockState;

public class SockBinder {

    private BaseService service;
    private SockState sockState;

    public SockBinder(BaseService service, SockState sockState) {
        this.service = service;
        this.sockState = sockState;
    }

    /**
     * Created once per SockBinder; build returns this same stub on every call.
     */
    private IShadowSocksService.Stub binder = new IShadowSocksService.Stub() {
        @Override
        public int getState() throws RemoteException {
            // Reads the live state held in SockState, which notifyStateChange updates.
            return (sockState == null) ? SockState.STATE_DISCONNECTED : sockState.getCurrentState();
        }

        @Override
        public void registerCallback(IShadowSocksServiceCallback callBack) throws RemoteException {
            if (sockState != null) {
                sockState.registerCallback(callBack);
            }
        }

        @Override
        public void unRegisterCallback(IShadowSocksServiceCallback callBack) throws RemoteException {
            if (sockState != null) {
                sockState.unregisterCallback(callBack);
            }
        }

        @Override
        public void stop() throws RemoteException {
            if (service != null) {
                service.stopRunner(true);
            }
        }

        @Override
        public void permissionDenied() throws RemoteException {
            if (service != null) {
                service.permissionDenied();
            }
        }

        @Override
        public Vpn getCurrentVpn() throws RemoteException {
            return service == null ? null : service.getCurrentVpn();
        }

        @Override
        public void startConnectedCounterToStopVPN(long maxSeconds, boolean useInCurrentSample) throws RemoteException {
            if (service != null) {
                service.startConnectedCounterToStopVPN(maxSeconds, useInCurrentSample);
            }
        }

        @Override
        public void start(Vpn config) {
            if (service != null) {
                service.startRunner(config);
            }
        }

        @Override
        public long getVPNConnectedInSampleRemainSeconds() {
            // -1 here matches the fallback the client in SockManager returns when it cannot ask
            // the service.
            return service == null ? -1 : service.getVPNConnectedInSampleRemainSeconds();
        }

    };

    public IShadowSocksService.Stub build() {
        return binder;
    }

}
