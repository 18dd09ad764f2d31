/*
 * Checks that the main screen's share menu leads to a ShareActivity that starts a system chooser.
 * The chooser wraps a send intent whose text begins with the share_text string, and ShareActivity
 * finishes itself right after starting it.
 */
package com.calbenia;

import android.content.Intent;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void shareMenuOpensTheChooserWithTheShareText() throws Exception {
        Phone.startVpnService(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));

        // Phone.follow is used to get the live ShareActivity that main started, so its first
        // started activity can be read as the chooser.
        ShareActivity share = Phone.follow(main);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The check uses startsWith, so text added after the share string does not fail the test.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_text)));
        assertTrue(share.isFinishing());
    }
}
