/*
 * Hosts the home screen. onCreate logs a screen event, registers a socks state callback, preloads
 * native, interstitial and splash ads, shows a full ad and places HomeVPNFragment in the
 * container. An intent marked as coming from the notification starts the VPN through startVpn,
 * which binds the service and, if not connected, launches with a progress dialog. When the service
 * reports STATE_CONNECTED, the server list is reloaded, the flag icon is set to the saved region,
 * and a full ad is shown or loaded. The menu opens the share screen or the server list.
 */
package com.calbenia;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.sydeto.IShadowSocksServiceCallback;
import com.sydeto.base.BaseActivity;
import com.sydeto.service.binder.SockBindManager;
import com.sydeto.service.binder.SockManager;
import com.sydeto.state.ActionConstants;
import com.sydeto.state.SockState;
import com.sydeto.util.pref.LaunchPref;
import com.sydeto.util.vpn.LaunchUtil;
import com.calbenia.plugin.Firebase;
import com.calbenia.util.DaemonHandler;
import com.calbenia.util.log.OkLog;
import com.calbenia.vpn.util.RegionUtil;

public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase.getInstance(getApplicationContext()).logEvent("屏幕", "主页面");
        SockManager.registerCallback(callback);
        AdAppHelper.getInstance(getApplicationContext()).loadNewNative();
        AdAppHelper.getInstance(getApplicationContext()).loadNewInterstitial();
        AdAppHelper.getInstance(getApplicationContext()).loadNewSplashAd();
        AdAppHelper.getInstance(this).showFullAd();
        showNavigationIcon(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaces whatever fragment sits in R.id.container with a new HomeVPNFragment each time
        // onCreate runs.
        transaction.replace(R.id.container, HomeVPNFragment.getInstance());
        transaction.commit();
        parseIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles intents delivered to an already running instance the same way onCreate handles
        // the launching one.
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        String source = intent.getStringExtra(ActionConstants.INTENT_SOURCE);
        // TextUtils.equals treats a null extra as no match, so only intents marked with the
        // notification source start the VPN.
        if (TextUtils.equals(source, ActionConstants.INTENT_SOURCE_NOTIFICATION)) {
            startVpn();
        }
    }


    private void startVpn() {
        SockBindManager.getInstance().ensureBinded(this, new SockBindManager.ServiceBindCallback() {
            @Override
            public void onServiceConnected() {
                // Skips the launch when the service already reports a connection.
                if (!SockManager.isConnected()) {
                    LaunchUtil.startVpn(false, new LaunchUtil.LaunchCallBack() {
                        @Override
                        public void onCallback(boolean over, boolean hasVpn, int current, int total) {
                            if (!over) {
                                // Scales the attempts to 100: current 3 of total 5 shows 60.
                                // total must be non-zero here.
                                updateProgressLoading(100, current * 100 / total);
                            } else {
                                cancelLoading();
                            }
                        }

                        @Override
                        public void onStart() {
                            // Max 100 matches the percent scale used by updateProgressLoading in
                            // onCallback.
                            showProgressLoading(getResources().getString(R.string.find_server_str), 100);
                        }
                    });
                }
            }
        });
    }



    private void changeMenu() {

        // The state callback can run after the activity starts finishing; the toolbar is then left
        // alone.
        if (isFinishing()){
            return;
        }
        // Sets the flag item's icon to the drawable for the region name saved in LaunchPref.
        mToolbar.getMenu().findItem(R.id.action_flag).setIcon(RegionUtil.getRegionDrawable(this, LaunchPref.getRegionName()));
    }


    private IShadowSocksServiceCallback.Stub callback = new IShadowSocksServiceCallback.Stub() {
        @Override
        public void stateChanged(final int state, String msg) throws RemoteException {
            OkLog.t(TAG).d("state : %d", state);
            // The stub can be called off the main thread, so work that touches the toolbar menu
            // and ads is posted to the main handler.
            DaemonHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (state == SockState.STATE_CONNECTED) {
                        LaunchUtil.loadServerList(true);
                        changeMenu();

                        // If no full-screen ad is ready yet, one is requested instead of shown.
                        if (!AdAppHelper.getInstance(getApplicationContext()).isFullAdLoaded()){
                            AdAppHelper.getInstance(getApplicationContext()).loadNewInterstitial();
                        }else {
                            AdAppHelper.getInstance(getApplicationContext()).showFullAd();
                        }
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
    protected int getLayoutId() {
        return R.layout.main_content_layout;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The menu is inflated first so changeMenu can find action_flag once binding completes;
        // the icon is only updated when the service is already connected.
        SockBindManager.getInstance().ensureBinded(this, new SockBindManager.ServiceBindCallback() {
            @Override
            public void onServiceConnected() {
                if (SockManager.isConnected()) {
                    changeMenu();
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Firebase.getInstance(getApplicationContext()).logEvent("主页面", "分享按钮", "点击");
            startActivity(new Intent(this, ShareActivity.class));
        } else if (id == R.id.action_flag) {
            Firebase.getInstance(getApplicationContext()).logEvent("主页面", "切换服务器按钮", "点击");
            ServerListActivity.enterToServer(this);

        } else {
            // Items other than share and flag go to the base class; handled items return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdAppHelper.getInstance(this).onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdAppHelper.getInstance(this).onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the callback registered in onCreate.
        SockManager.unRegisterCallback(callback);
    }
}
