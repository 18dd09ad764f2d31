package com.sydeto;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.sydeto.service.binder.SockManager;

/**
 * Asks the user for VPN consent. Granted, the service starts again with its stored config;
 * refused, it is told so and ends in the permission state.
 */
public class SockEnsureActivity extends Activity {
    private static final int REQUEST_CONNECT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            startActivityForResult(prepare, REQUEST_CONNECT);
        } else {
            onActivityResult(REQUEST_CONNECT, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONNECT) {
            if (resultCode == RESULT_OK) {
                SockManager.startVpn(null);
            } else {
                SockManager.permissionDenied();
            }
            finish();
        }
    }
}
