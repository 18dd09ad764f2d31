/*
 * Shows the list of VPN servers, lets the user reload that list from the menu, and closes itself
 * once the VPN service reports a connection. onCreate registers a service callback with
 * SockManager and fills a RecyclerView adapter from LaunchUtil's current server list. onDestroy
 * unregisters the same callback. Progress from the adapter's launch flow is mirrored in a progress
 * dialog. Connection-state changes are moved to the UI thread before changeState acts on them.
 */
package com.calbenia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.sydeto.IShadowSocksServiceCallback;
import com.sydeto.base.BaseActivity;
import com.sydeto.model.VpnConfig;
import com.sydeto.service.binder.SockManager;
import com.sydeto.state.SockState;
import com.sydeto.ui.adapter.ServerAdapter;
import com.sydeto.util.SockToast;
import com.sydeto.util.vpn.LaunchUtil;
import com.sydeto.widget.DividerItemDecoration;
import com.calbenia.http.model.JsonGlobalResult;
import com.calbenia.plugin.Firebase;
import com.calbenia.util.UIUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 服务器列表
 */

public class ServerListActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private ServerAdapter adapter;

    /**
     * Starts this screen with no extras; the list it shows is read from LaunchUtil in onCreate.
     */
    public static void enterToServer(Context context) {
        Intent intent = new Intent(context, ServerListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.server_list_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase.getInstance(getApplicationContext()).logEvent("屏幕","服务器选择页面");
        // Registered so connection changes are heard while this screen is alive; the matching
        // unregister is in onDestroy. The callback field is already set here because field
        // initializers run when the activity is constructed.
        SockManager.registerCallback(callback);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new ServerAdapter(new LaunchUtil.LaunchCallBack() {
            @Override
            public void onCallback(boolean over, boolean hasVpn, int current, int total) {
                if (!over) {
                    // Turns the adapter's step counts into a percentage of the 100-point maximum
                    // set in onStart, using integer division: current 3 of total 8 gives 300 / 8 =
                    // 37.
                    updateProgressLoading(100, current * 100 / total);
                } else {
                    cancelLoading();
                }
            }

            @Override
            public void onStart() {
                showProgressLoading(getResources().getString(R.string.find_server_str), 100);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(UIUtils.dpToPx(0.75f)));
        recyclerView.setAdapter(adapter);
        // The first fill uses whatever list LaunchUtil holds now; the repair menu item reloads it
        // from the network.
        adapter.updateData(LaunchUtil.getServerListForAdapter());
    }

    /**
     * Only the connected state is acted on: the adapter refreshes its items and the screen closes.
     * Every other state is ignored.
     */
    private void changeState(int state) {
        if (state == SockState.STATE_CONNECTED) {
            adapter.notifyItem();
            finish();
        }
    }

    private IShadowSocksServiceCallback.Stub callback = new IShadowSocksServiceCallback.Stub() {
        @Override
        public void stateChanged(final int state, String msg) throws RemoteException {
            // Service callbacks may arrive on a binder thread, so the state is handed to the UI
            // thread before the adapter or the activity is touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeState(state);
                }
            });
        }

        // Traffic reports are not used on this screen; both traffic methods are left empty only to
        // satisfy the interface.
        @Override
        public void trafficUpdated(int profileId, long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException {
        }

        @Override
        public void trafficPersisted(int profileId) throws RemoteException {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the service stops calling into this activity
        // after it is destroyed.
        SockManager.unRegisterCallback(callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_server, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        if (menuId == R.id.menu_repair) {
            Firebase.getInstance(getApplicationContext()).logEvent("服务器选择页面","修复按钮","点击");
            // The loading dialog stays up until one of the reload callbacks cancels it.
            showLoading(R.string.refresh_tips, true);
            LaunchUtil.loadServerList(new retrofit2.Callback<JsonGlobalResult<List<VpnConfig>>>() {
                @Override
                public void onResponse(Call<JsonGlobalResult<List<VpnConfig>>> call, Response<JsonGlobalResult<List<VpnConfig>>>
                        response) {
                    cancelLoading();
                    // The adapter is refilled from LaunchUtil's list even when the reload returned
                    // nothing. The toast reports success only if listOf gets a non-null list from
                    // the response body.
                    adapter.updateData(LaunchUtil.getServerListForAdapter());
                    SockToast.showToast(ServerListActivity.this,
                            LaunchUtil.listOf(response.body()) != null ? R.string.refreshed : R.string.refresh_failed);
                }

                @Override
                public void onFailure(Call<JsonGlobalResult<List<VpnConfig>>> call, Throwable t) {
                    // On a network failure the current list is kept and only the failure toast is
                    // shown.
                    cancelLoading();
                    SockToast.showToast(ServerListActivity.this, R.string.refresh_failed);
                }
            });
            // Returning true marks the repair item as handled; other items fall through to the
            // base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
