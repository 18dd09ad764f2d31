/*
 * Shows long toasts by handing the Toast call to DaemonHandler.run, either with literal text or
 * with a string resource id.
 */
package com.sydeto.util;

import android.content.Context;
import android.widget.Toast;

import com.calbenia.util.DaemonHandler;

public class SockToast {

    public static void showToast(final Context context, final String content) {

        DaemonHandler.run(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, content, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showToast(final Context context, final int id) {

        DaemonHandler.run(new Runnable() {
            @Override
            public void run() {
                // This overload passes a resource id, so id must name a string resource.
                Toast.makeText(context, id, Toast.LENGTH_LONG).show();
            }
        });
    }
}
