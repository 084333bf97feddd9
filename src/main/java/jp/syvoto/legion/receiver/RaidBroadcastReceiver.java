/*
 * Posts a weekday quest notification each time its alarm fires, then rearms the alarm for the time
 * RaidUtil gives. The text comes from a fixed seven-entry list indexed by the day of the week. The
 * receiver also initializes NoahUtils with the stored user id on every run. Unlike
 * ClaconBroadcastReceiver, it does no network work and always sets the next alarm.
 */
package jp.syvoto.legion.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.syvoto.AppActivity;
import jp.syvoto.config.UserIdHelper;
import jp.syvoto.legion.R;
import jp.syvoto.legion.util.Logger;
import jp.syvoto.noah.NoahUtils;

public class RaidBroadcastReceiver extends BroadcastReceiver {

    /**
     * Entries run from Monday at index 0 to Sunday at index 6. Saturday and Sunday share the same
     * text. The order must match the index built in getNotificationMessage.
     */
    private static final List<String> messageList = new ArrayList<>();

    static {
        messageList.add("◇◆月曜クエスト開催中！◆◇【打属性】覚醒アイテム＆【守護のオーブ】GETのチャンス！");
        messageList.add("◇◆火曜クエスト開催中！◆◇【斬属性】覚醒アイテム＆【破壊のオーブ】GETのチャンス！");
        messageList.add("◇◆水曜クエスト開催中！◆◇【突属性】覚醒アイテム＆【疾風のオーブ】GETのチャンス！");
        messageList.add("◇◆木曜クエスト開催中！◆◇【遠属性】覚醒アイテム＆【守護のオーブ】GETのチャンス！");
        messageList.add("◇◆金曜クエスト開催中！◆◇【スキルの奥義】＆【金曜限定オーブ】GETのチャンス！");
        messageList.add("◇◆週末クエスト開催中！◆◇【エピソード録】＆【土日限定オーブ】GETのチャンス！");
        messageList.add("◇◆週末クエスト開催中！◆◇【エピソード録】＆【土日限定オーブ】GETのチャンス！");

    }


    @Override
    public void onReceive(final Context context, final Intent intent) {

        Logger.i("RaidBroadcastReceiver", "RaidBroadcastReceiver#onReceive called");

        // All the work runs synchronously on the receiver's main thread.
        notifyRaid(context);

    }

    private void notifyRaid(final Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("オルサガ");
        // 曜日別Message発行
        String notificationMessage=getNotificationMessage();
        builder.setContentText(notificationMessage);
        builder.setTicker(notificationMessage);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.mipmap.ic_stat_notify);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setAutoCancel(true);
        notificationManager.notify(R.string.app_name, builder.build());

        NoahUtils.get().initialize(context, null, UserIdHelper._get());

        // set next call
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT and the same target class makes this alarm
        // replace any pending one for this receiver.
        PendingIntent sender = PendingIntent.getBroadcast(
                context,
                0,
                new Intent(context, RaidBroadcastReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar nextRaidTime = RaidUtil.getNextRaidNotifyAt();
        // The returned Calendar is used without a null check, so RaidUtil must always supply a
        // time.
        alarmManager.set(AlarmManager.RTC, nextRaidTime.getTimeInMillis(), sender);

        Logger.i("RaidBroadcastReceiver", "RaidBroadcastReceiver nextRaidTime: " + nextRaidTime);
    }

    /**
     * 曜日に基づいてメッセージを出す
     * @return ：メッセージ
     */
    private String getNotificationMessage() {

        // 現在時刻を取得
        Calendar currentDate = Calendar.getInstance(Locale.JAPAN);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, read in the device's default time
        // zone. Subtracting 2 maps Monday to 0 and Saturday to 5, and Sunday's -1 is moved to 6.
        int currentDayOfWeek = currentDate.get(Calendar.DAY_OF_WEEK);
        currentDayOfWeek -= 2;
        if (currentDayOfWeek < 0) {
            currentDayOfWeek = 6;
        }

        return messageList.get(currentDayOfWeek);
    }

}
