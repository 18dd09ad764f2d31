/*
 * Maps a SockState value to its tip string. Any state other than connecting, connected or
 * disconnecting, including STATE_PERMISSION and STATE_ERROR, gets the disconnected text.
 */
package com.sydeto.state;

import android.content.Context;

import com.sydeto.R;

public class SockStateTip {

    public static String getTips(Context context, int state) {
        String text = null;
        if (state == SockState.STATE_CONNECTING) {
            text = context.getString(R.string.state_tips_connecting);
        } else if (state == SockState.STATE_CONNECTED) {
            text = context.getString(R.string.state_tips_connected);
        } else if (state == SockState.STATE_DISCONNECTING) {
            text = context.getString(R.string.state_tips_disconnecting);
        } else {
            text = context.getString(R.string.state_tips_disconnected);
        }
        return text;
    }
}
