/*
 * Posts status-bar notifications that carry an order id, sid; tapping one either broadcasts a
 * custom action or opens MainWebViewActivity. sendBroadcastNotification reuses notification id 1
 * on every call, so each new one replaces the last. sendNotification takes its id from a static
 * counter, so its notifications stack. Both play the default sound and clear themselves when
 * tapped.
 */
package com.dalnomex.onekm.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dalnomex.onekm.R;
import com.dalnomex.onekm.main.activitys.MainWebViewActivity;

public class NotificationUtil {
    /**
     * Starts at 2 and goes up by one after each sendNotification post; on API 11 and later it is
     * both the notification id and the PendingIntent request code.
     */
    private static int count = 2;

    /**
     * Uses notification id 1 and request code 0 every time, so a new call replaces the previous
     * notification, and FLAG_UPDATE_CURRENT makes the single PendingIntent carry the newest sid.
     */
    public static void sendBroadcastNotification(Context context, String title, String content, long sid) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content);
        Intent intent = new Intent("com.dalnomex.onekm.action.BringToFront");
        intent.putExtra("sid", sid);
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Assigning defaults replaces any earlier defaults, leaving only the default sound.
        notification.defaults = Notification.DEFAULT_SOUND;
        mNotificationManager.notify(1, notification);
    }

    public static void sendNotification(Context context, String title, String content, long sid) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // API 11 and later use Notification.Builder; older devices fall back to the constructor
        // and setLatestEventInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 通知栏被点击后要打开的类
            Intent intent = new Intent(context, MainWebViewActivity.class);
            intent.putExtra("sid", sid);
            // CLEAR_TOP closes any activities above an existing MainWebViewActivity in the task
            // when the notification is tapped.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A distinct request code per notification keeps each PendingIntent separate; with a
            // shared code, FLAG_UPDATE_CURRENT would make every earlier notification open with the
            // latest sid.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, count, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("您有新的订单")
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .getNotification();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;

            // 发送
            nm.notify(count++, notification);
        } else {
            // 定义Notification的各种属性
            Notification notification = new Notification(R.drawable.ic_launcher,
                    title, System.currentTimeMillis());
            // FLAG_AUTO_CANCEL 表明当通知被用户点击时，通知将被清除。
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;


            // 通知栏被点击后要打开的类
            Intent intent = new Intent(context, MainWebViewActivity.class);
            /* 取得PendingIntent */
            intent.putExtra("sid", sid);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context,
                    R.string.app_name,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            /* 设置Notification的消息 */
            notification.setLatestEventInfo(context, title, content, contentIntent);
            // 发送该通知
            nm.notify(count++, notification);
        }
    }
}
