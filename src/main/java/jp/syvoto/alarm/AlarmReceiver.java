/*
 * Turns an alarm broadcast from AlarmHelper into a status-bar notification that opens AppActivity
 * when tapped. The alarm type serves as both the notification id and the content PendingIntent's
 * request code, so each type keeps at most one visible notification.
 */
package jp.syvoto.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import jp.syvoto.AppActivity;
import jp.syvoto.legion.R;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type extra falls back to 0, which then becomes the notification id.
        int type = intent.getIntExtra(AlarmHelper.KEY_ALARM_TYPE, 0);
        String msg = intent.getStringExtra(AlarmHelper.KEY_ALARM_MESSAGE);

        Intent appIntent = new Intent(context, AppActivity.class);
        // Because the request code is the type, each type gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT reuses it on later alarms of that type.
        PendingIntent contentIntent = PendingIntent.getActivity(context, type, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification noti;
        // From Android O a notification needs a channel, so the channel id that AlarmHelper put in
        // the extras selects the registered channel. Older versions use the channel-less builder
        // with the same content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelid = intent.getStringExtra("ALARM_CHANNEL_ID");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelid)
                    .setSmallIcon(R.mipmap.ic_stat_notify)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setTicker(msg)
                    .setContentText(msg)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            // Notification
            noti = builder.build();
        } else {
            noti = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_stat_notify)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setTicker(msg)
                    .setContentText(msg)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true).build();
        }
        // Manager
        NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 同じ種別の通知を消してから通知し直す
        notiManager.cancel(type);
        // Notify
        notiManager.notify(type, noti);
    }
}
