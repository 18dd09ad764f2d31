package com.sydeto;

interface IShadowSocksServiceCallback {
    oneway void stateChanged(int state, String msg);
    oneway void trafficUpdated(int profileId, long txRate, long rxRate, long txTotal, long rxTotal);
    oneway void trafficPersisted(int profileId);
}
