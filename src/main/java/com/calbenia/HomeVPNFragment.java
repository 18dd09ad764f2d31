/*
 * Shows the VPN connection state in a DisConnectView and keeps it in step with the socks service.
 * onCreateView inflates the layout once, binds to the service and, when binding completes,
 * registers the callback with the service and pushes the current state into the view. The same
 * callback is registered locally in onActivityCreated and removed in onDestroyView. Each
 * stateChanged call is moved to the UI thread before it touches the view.
 */
package com.calbenia;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydeto.IShadowSocksServiceCallback;
import com.sydeto.service.binder.SockBindManager;
import com.sydeto.service.binder.SockManager;
import com.sydeto.state.SockState;
import com.sydeto.ui.view.DisConnectView;

public class HomeVPNFragment extends ViewPagerBaseFragment {
    private View mRootView = null;
    private DisConnectView disConnectView;

    public static HomeVPNFragment getInstance(){
        return new HomeVPNFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SockManager.registerCallback(callback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SockManager.unRegisterCallback(callback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreation, so inflation and the bind request happen
        // once per fragment instance, and later calls return the same view.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.home_vpn_fragment,container,false);
            disConnectView = mRootView.findViewById(R.id.main_disconnect_view);
            SockBindManager.getInstance().ensureBinded(MainApp.getApp(), new SockBindManager.ServiceBindCallback() {
                @Override
                public void onServiceConnected() {
                    try {
                        SockManager.serviceRegisterCallback(callback);
                        // Applies the service's current state at once rather than waiting for the
                        // next stateChanged call.
                        changeState(SockManager.getState());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return mRootView;
    }

    private void changeState(int state) {
        disConnectView.changeState(state);
    }

    private IShadowSocksServiceCallback.Stub callback = new IShadowSocksServiceCallback.Stub() {
        @Override
        public void stateChanged(final int state, String msg) throws RemoteException {
            // Stub methods can be called on a binder thread, so the view update is posted to the
            // UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeState(state);

                    if (state == SockState.STATE_DISCONNECTED) {
                        disConnectView.disConnectByTap = false;
                    }
                }
            });
        }

        @Override
        public void trafficUpdated(int profileId, long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException {

        }

        @Override
        public void trafficPersisted(int profileId) throws RemoteException {

        }
    };


    @Override
    public CharSequence getTittle() {
        return MainApp.getApp().getResources().getString(R.string.vpn_title);
    }
}
