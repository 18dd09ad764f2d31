/*
 * Sends a plain-text share intent through a system chooser, with the app name as subject and the
 * share message plus a store page address built from the package name as text, then finishes.
 */
package com.calbenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares the app through the system chooser, then closes.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)
                + " https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(send, getString(R.string.share_title)));
        finish();
    }
}
