/*
 * Turns a broadcast's "MESSAGE" extra into a high-priority notification that opens AppActivity
 * when tapped. onReceive stores the extra in a field, and notifyStamina then reads it to build the
 * notification.
 */
package jp.syvoto.legion.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import jp.syvoto.AppActivity;
import jp.syvoto.legion.R;
import jp.syvoto.legion.util.Logger;

public class SimpleBroadcastReceiver extends BroadcastReceiver {

    /**
     * Overwritten on each broadcast and read by notifyStamina, so it must be set first.
     */
    String message;

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.i("SimpleBroadcastReceiver", "SimpleBroadcastReceiver#onReceive called");

        //通知を表示
        message = intent.getStringExtra("MESSAGE");
        // Must run after message is assigned, since the notification text comes from that field.
        notifyStamina(context);
    }

    private void notifyStamina(Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // The title is a fixed literal, unlike the body, which comes from the broadcast.
        builder.setContentTitle("\u30aa\u30eb\u30b5\u30ac"); //大タイトル
        builder.setContentText(this.message); //本文
        builder.setTicker(this.message);

        //押されたらアプリが開くようにする
        Intent intent = new Intent(context, AppActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications
        // instead of creating new ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        builder.setSmallIcon(R.mipmap.ic_stat_notify); //スモールアイコン 必須
        builder.setAutoCancel(true); //タップしたら通知を消す
        builder.setWhen(System.currentTimeMillis()); //時刻
        builder.setPriority(NotificationCompat.PRIORITY_HIGH); //優先度
        // A fixed id, the app_name resource, means each new notification replaces the previous one
        // rather than stacking.
        notificationManager.notify(R.string.app_name, builder.build());
    }
}
