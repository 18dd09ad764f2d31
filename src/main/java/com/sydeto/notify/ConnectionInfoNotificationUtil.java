/*
 * Posts and removes two ongoing notifications under fixed ids: a speed notification that shows
 * incoming and outgoing rates, and a red error notification that reports the stopped VPN. The
 * speed builder is created once, kept in a static field and reused. Each later showNotification
 * call only swaps the content text and reposts under the same id, which replaces the earlier
 * notification. The error notification is rebuilt on each call after the previous one is
 * cancelled. Both notifications open the home activity through an implicit intent whose action is
 * the package name joined to ActionConstants.OPEN_HOME_ACTIVITY.
 */
package com.sydeto.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.sydeto.R;
import com.sydeto.state.ActionConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ConnectionInfoNotificationUtil {

    /**
     * Separate ids let the speed and error notifications be shown and cancelled independently of
     * each other.
     */
    private static final int NOTIFICATION_ID = 1024;
    private static final int NOTIFICATION_ERROR_ID = 1025;


    /**
     * Built on the first showNotification call and never reset, not even by
     * clearSpeedNotification, so the title, icons, timestamp and tap action stay as first set.
     */
    private static NotificationCompat.Builder sBuilder = null;


    public static void clearSpeedNotification(Context context){
        clearNotification(context, NOTIFICATION_ID);
    }

    public static void clearErrorNotification(Context context){
        clearNotification(context, NOTIFICATION_ERROR_ID);
    }

    /**
     * Does nothing when the context or the notification service is missing.
     */
    private static void clearNotification(Context context, int id){
        if(context==null) return;
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager==null) return;
        manager.cancel(id);
    }

    /**
     * Both rates are expected in bytes per second. They are shown divided by 1024 and rounded half
     * up to two decimals.
     */
    public static void showNotification(Context context, long inSpeed, long outSpeed){
        if(context==null) return;
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager==null) return;
        Context appContext = context.getApplicationContext();
        if(sBuilder==null){
            Bitmap icon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.notification_icon_large);
            // Built from the application context so that the static builder does not keep the
            // caller's context alive.
            sBuilder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(icon)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentTitle(appContext.getResources().getString(R.string.state_tips_connected))
                    .setWhen(System.currentTimeMillis());
            Intent nfIntent = new Intent(appContext.getPackageName() + ActionConstants.OPEN_HOME_ACTIVITY);
            nfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            nfIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Request code 1 keeps this PendingIntent apart from the error notification's, which
            // uses 0. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent that has the same
            // code.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 1, nfIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            sBuilder.setContentIntent(pendingIntent);
        }
        // Example: an inSpeed of 1536 divides to 1.50, and doubleValue then drops the trailing
        // zero, giving "1.5".
        String inSpeedText = new BigDecimal(inSpeed)
                .divide(new BigDecimal(1024), 2, RoundingMode.HALF_UP).doubleValue()+"";
        String outSpeedText = new BigDecimal(outSpeed)
                .divide(new BigDecimal(1024), 2, RoundingMode.HALF_UP).doubleValue()+"";
        sBuilder.setContentText(appContext.getResources().getString(R.string.core_service_connection_info_notification_content, inSpeedText, outSpeedText));
        manager.notify(NOTIFICATION_ID, sBuilder.build());
    }

    public static void showErrorNotification(Context context) {
        ConnectionInfoNotificationUtil.clearErrorNotification(context);
        Intent intent = new Intent(context.getPackageName() + ActionConstants.OPEN_HOME_ACTIVITY);
        intent.putExtra(ActionConstants.INTENT_SOURCE, ActionConstants.INTENT_SOURCE_NOTIFICATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_large);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setOngoing(true)
                .setShowWhen(false)
                .setContentTitle(coloredString(context.getString(R.string.app_name), Color.RED))
                .setColor(Color.RED)
                .setContentText(coloredString(context.getString(R.string.notification_vpn_stop), Color.RED));
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.notify(NOTIFICATION_ERROR_ID, builder.build());
    }

    /**
     * Wraps the whole text in one foreground colour span. EXCLUSIVE_EXCLUSIVE keeps any text later
     * inserted at either end uncoloured.
     */
    private static SpannableString coloredString(String text, int color) {
        SpannableString coloredString = new SpannableString(text);
        coloredString.setSpan(new ForegroundColorSpan(color),
                0,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return coloredString;
    }

}
