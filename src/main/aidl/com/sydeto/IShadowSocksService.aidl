package com.sydeto;

import com.sydeto.IShadowSocksServiceCallback;
import com.sydeto.model.Vpn;

interface IShadowSocksService {
    int getState();
    void registerCallback(IShadowSocksServiceCallback callBack);
    void unRegisterCallback(IShadowSocksServiceCallback callBack);
    void stop();
    void permissionDenied();
    Vpn getCurrentVpn();
    void startConnectedCounterToStopVPN(long maxSeconds, boolean useInCurrentSample);
    void start(in Vpn config);
    long getVPNConnectedInSampleRemainSeconds();
}
