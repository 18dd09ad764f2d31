/*
 * Checks, through Robolectric's notification shadow, that the speed notification on id 1024 shows
 * both speeds in kilobytes. It also checks that showing and then clearing the error notification
 * on id 1025 leaves the speed notification as it was.
 */
package com.sydeto.notify;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.calbenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionInfoNotificationUtilTest {

    @Test
    public void speedIsShownInKilobytesAndClearingTheErrorKeepsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // Divided by 1024, 1536 bytes becomes 1.5 and 1000 bytes becomes 0.98, the two values the
        // expected string is built from.
        ConnectionInfoNotificationUtil.showNotification(app, 1536, 1000);
        Notification speed = manager.getNotification(1024);
        assertEquals(app.getString(R.string.core_service_connection_info_notification_content, "1.5", "0.98"),
                speed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the error notification comes and goes on its own id
        ConnectionInfoNotificationUtil.showErrorNotification(app);
        ConnectionInfoNotificationUtil.clearErrorNotification(app);
        assertNull(manager.getNotification(1025));
        assertEquals(speed, manager.getNotification(1024));
    }
}
