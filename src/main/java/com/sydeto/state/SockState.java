/*
 * Service-side holder of the current VPN state and its remote listeners. notifyStateChange ignores
 * repeats. It stamps the connect time, stores the state, sends connect reports, then broadcasts
 * the new state to every registered IShadowSocksServiceCallback through DaemonHandler. The
 * remaining methods read mState or manage listener registration.
 */
package com.sydeto.state;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import com.sydeto.IShadowSocksServiceCallback;
import com.sydeto.model.Vpn;
import com.sydeto.util.SockReport;
import com.calbenia.util.DaemonHandler;

public class SockState {

    /**
     * STATE_ERROR counts as disconnected in isDisconnectingOrDisconnected, while STATE_PERMISSION
     * belongs to neither group.
     */
    public static final int STATE_DISCONNECTING = 1;
    public static final int STATE_DISCONNECTED = 2;
    public static final int STATE_PERMISSION = 3;
    public static final int STATE_CONNECTING = 4;
    public static final int STATE_CONNECTED = 5;
    public static final int STATE_ERROR = -1;

    private volatile int mState = SockState.STATE_DISCONNECTED;
    /**
     * Based on elapsedRealtime, so wall-clock changes do not affect the duration, and time in deep
     * sleep is included.
     */
    private volatile long mStartTS = 0;

    private RemoteCallbackList<IShadowSocksServiceCallback> mRemoteCallbackList = new RemoteCallbackList<>();

    /**
     * Connected at 10000 ms and read at 25000 ms gives 15000 ms; any other state gives -1.
     */
    public long getConnectedDuration() {
        return mState != SockState.STATE_CONNECTED ?
                -1L :
                SystemClock.elapsedRealtime() - mStartTS;
    }

    public int getCurrentState() {
        return mState;
    }

    public boolean isConnectingOrConnected() {
        return mState == SockState.STATE_CONNECTING || mState == SockState.STATE_CONNECTED;
    }

    public boolean isDisconnectingOrDisconnected() {
        return (mState == SockState.STATE_DISCONNECTED ||
                mState == SockState.STATE_DISCONNECTING ||
                mState == SockState.STATE_ERROR);
    }

    public void notifyStateChange(final int state, boolean report, Vpn config, final String msg) {
        // A repeated state is dropped, so the connect time is not reset and listeners are not told
        // twice.
        if (state != mState) {
            if (state == SockState.STATE_CONNECTED) {
                //连接成功，设置开始时间
                mStartTS = SystemClock.elapsedRealtime();
            }
            // mStartTS is written before this volatile store, so a reader that sees CONNECTED in
            // getConnectedDuration also sees the new start time.
            mState = state;
            // The report flag only gates the null-config failure report; the success report below
            // is sent either way.
            if (state == SockState.STATE_CONNECTED && report) {
                if (config == null) {
                    SockReport.reportConFail("connected_config_null");
                }
            }
            if (state == SockState.STATE_CONNECTED) {
                SockReport.reportConSuc("vpn_connected");
            }
            DaemonHandler.run(new Runnable() {
                @Override
                public void run() {
                    // Listeners get the state of this change, even when a later one has already
                    // been made. beginBroadcast and finishBroadcast must stay paired, and a
                    // RemoteException from one listener does not stop the rest.
                    final int N = mRemoteCallbackList.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            mRemoteCallbackList.getBroadcastItem(i).stateChanged(state, msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    mRemoteCallbackList.finishBroadcast();
                }
            });

        }
    }

    /**
     * Null is ignored. RemoteCallbackList drops a listener by itself when its process dies.
     */
    public void registerCallback(IShadowSocksServiceCallback callback) {
        if (callback != null) {
            mRemoteCallbackList.register(callback);
        }

    }

    public void unregisterCallback(IShadowSocksServiceCallback callback) {
        if (callback != null) {
            mRemoteCallbackList.unregister(callback);
        }
    }


}
