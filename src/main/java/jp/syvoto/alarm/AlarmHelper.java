/*
 * Schedules local notification alarms through AlarmManager and registers the channels they appear
 * on. The constructor must run before any static method, because it stores the Activity in the
 * static field that every scheduling and cancel call uses. Each alarm is a broadcast PendingIntent
 * for AlarmReceiver whose request code is the alarm type, carrying the type, message and a channel
 * id as extras. One-shot alarms go through setAlarm, while daily and weekly ones use setRepeating.
 * cancelAlarm rebuilds the same PendingIntent to remove whichever alarm holds a type.
 */
package jp.syvoto.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import jp.syvoto.AppActivity;

public class AlarmHelper {
    public static final String TAG = "AlarmHelper";
    public static final String KEY_ALARM_TYPE = "ALARM_TYPE";
    public static final String KEY_ALARM_MESSAGE = "ALARM_MESSAGE";
    /**
     * One week, 604,800,000 ms.
     */
    public static final long INTERVAL_WEEK = DateUtils.WEEK_IN_MILLIS;

    /**
     * Set only by the constructor; every static method dereferences it, so calling one earlier
     * throws a NullPointerException.
     */
    private static Activity activity;
    private static NotificationManager sNotificationManager;

    public AlarmHelper(Activity act) {
        activity = act;
        // Channels exist only from Android O. On older versions sNotificationManager stays null,
        // and AlarmReceiver builds notifications without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sNotificationManager =
                    (NotificationManager) AppActivity.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // AP回復通知
            NotificationChannel channel = createChannel(
                    "channel_once_alarm",
                    "AP回復通知",
                    "APの全回復を通知いたします。");
            sNotificationManager.createNotificationChannel(channel);
            // 曜日クエスト通知
            channel = createChannel(
                    "channel_weakly_alarm",
                    "曜日クエスト通知",
                    "曜日クエストの開催内容を通知いたします。");
            sNotificationManager.createNotificationChannel(channel);
            // 騎士団戦開始通知
            channel = createChannel(
                    "channel_daily_alarm",
                    "騎士団戦開始通知",
                    "騎士団戦の開始を通知いたします。");
            sNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 指定秒後にAlarmを発行.
     *
     * @param type    アラーム種別
     * @param seconds 秒
     * @param message メッセージ
     */
    public static void setNormalAlarm(int type, int seconds, String message) {
        // Locale.JAPAN only affects calendar rules such as the first day of the week; the time
        // zone is still the device default.
        Calendar cal = Calendar.getInstance(Locale.JAPAN);
        cal.add(Calendar.SECOND, seconds);

        Intent intent = new Intent(activity, AlarmReceiver.class);
        intent.putExtra(KEY_ALARM_TYPE, type);
        intent.putExtra(KEY_ALARM_MESSAGE, message);
        intent.putExtra("ALARM_CHANNEL_ID", "channel_once_alarm");
        // The request code is the type, and Intent equality ignores extras, so an earlier once,
        // daily or weekly alarm of the same type shares this PendingIntent. FLAG_UPDATE_CURRENT
        // swaps in the new extras, and scheduling replaces the old alarm.
        PendingIntent sender = PendingIntent.getBroadcast(activity, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(AlarmManager.RTC, cal.getTimeInMillis(), sender);

        Log.d(TAG, String.format("setNormalAlarm type:%d seconds:%d message:%s", type, seconds, message));
    }

    /**
     * 毎日、指定時間にAlarmを発行.
     *
     * @param type    アラーム種別
     * @param hour    時間
     * @param minute  分
     * @param message メッセージ
     */
    public static void setDailyAlarm(int type, int hour, int minute, String message) {
        Calendar calNow = Calendar.getInstance(Locale.JAPAN);
        long millisecondsNow = calNow.getTimeInMillis();

        Calendar nextCal = Calendar.getInstance(Locale.JAPAN);
        nextCal.set(Calendar.HOUR_OF_DAY, hour);
        nextCal.set(Calendar.MINUTE, minute);
        nextCal.set(Calendar.SECOND, 0);
        nextCal.set(Calendar.MILLISECOND, 0);
        // The test is strictly earlier, so a target equal to now stays today. Example: at 22:10
        // with hour 21 and minute 0, today's 21:00 has passed, so the first alarm is tomorrow at
        // 21:00.
        if (nextCal.getTimeInMillis() < millisecondsNow) {
            // 時分を超えていた場合は翌日
            nextCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(activity, AlarmReceiver.class);
        intent.putExtra(KEY_ALARM_TYPE, type);
        intent.putExtra(KEY_ALARM_MESSAGE, message);
        intent.putExtra("ALARM_CHANNEL_ID", "channel_daily_alarm");
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(activity, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC does not wake a sleeping device. Since KitKat, repeating alarms are inexact, so
        // delivery may drift from the set minute.
        am.setRepeating(AlarmManager.RTC, nextCal.getTimeInMillis(), DateUtils.DAY_IN_MILLIS, sender);

        Log.d(TAG, String.format("setDailyAlarm type:%d hour:%d minute:%d message:%s", type, hour, minute, message));
    }

    /**
     * 毎週曜日、指定時間にAlarmを発行.
     *
     * @param type     アラーム種別
     * @param day_week 曜日
     * @param hour     時間
     * @param minute   分
     * @param message  メッセージ
     */
    public static void setWeeklyAlarm(int type, int day_week, int hour, int minute, String message) {
        Calendar calNow = Calendar.getInstance(Locale.JAPAN);
        long millisecondsNow = calNow.getTimeInMillis();

        Calendar nextCal = Calendar.getInstance(Locale.JAPAN);
        // DAY_OF_WEEK is resolved within the current week, so the result can fall before today.
        // Example: on a Wednesday with day_week Calendar.MONDAY at 9:00, this gives this week's
        // Monday, which has passed, so seven days are added.
        nextCal.set(Calendar.DAY_OF_WEEK, day_week);
        nextCal.set(Calendar.HOUR_OF_DAY, hour);
        nextCal.set(Calendar.MINUTE, minute);
        nextCal.set(Calendar.SECOND, 0);
        nextCal.set(Calendar.MILLISECOND, 0);
        if (nextCal.getTimeInMillis() < millisecondsNow) {
            // 時分を超えていた場合は翌週
            nextCal.add(Calendar.DATE, 7);
        }

        Intent intent = new Intent(activity, AlarmReceiver.class);
        intent.putExtra(KEY_ALARM_TYPE, type);
        intent.putExtra(KEY_ALARM_MESSAGE, message);
        intent.putExtra("ALARM_CHANNEL_ID", "channel_weakly_alarm");
        PendingIntent sender = PendingIntent.getBroadcast(activity, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC, nextCal.getTimeInMillis(), INTERVAL_WEEK, sender);

        Log.d(TAG, String.format("setWeeklyAlarm type:%d weekType:%d hour:%d minute:%d message:%s", type, day_week, hour, minute, message));
    }

    /**
     * 指定アラームをキャンセル.
     *
     * @param type アラーム種別
     */
    public static void cancelAlarm(int type) {
        // No extras are needed, because matching uses the component and the request code. This
        // therefore finds the PendingIntent created for the type by any of the set methods.
        Intent intent = new Intent(activity, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(activity, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // Also invalidates the PendingIntent itself, so the next set call for this type creates a
        // fresh one instead of updating this one.
        sender.cancel();

        Log.d(TAG, String.format("cancelAlarm type:%d", type));
    }

    /**
     * 通知チャンネルを生成.
     *
     * @param channelId          チャンネルID
     * @param channelName        チャンネル名
     * @param channelDescription チャンネルの説明
     * @return NotificationChannel
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel createChannel(String channelId, String channelName, String channelDescription) {
        // High importance lets these notifications show as heads-up banners. The lock-screen,
        // vibration, green light and badge settings apply to every channel built here.
        NotificationChannel channel =
                new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(channelDescription);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true);
        return channel;
    }

    /**
     * 設置.
     *
     * @param type            AlarmManagerのアラーム種別
     * @param triggerAtMillis 発行時刻（ミリ秒）
     * @param operation       発行時のPendingIntent
     */
    private static void setAlarm(int type, long triggerAtMillis, PendingIntent operation) {
        // Picks the most exact call the OS offers. From M, setExactAndAllowWhileIdle still fires
        // during Doze; from KitKat plain set became inexact, so setExact is used; before that, set
        // is exact.
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Doze 以降
            am.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Kitkat 以降
            am.setExact(type, triggerAtMillis, operation);
        } else {
            am.set(type, triggerAtMillis, operation);
        }
    }
}
