/*
 * Checks with a server page in the background whether a clan-conflict reminder should be shown,
 * and schedules the next check with AlarmManager. doInBackground reads the whole response body,
 * drops everything up to the first comma and trims the rest. onPostExecute then acts on that
 * answer on the main thread. Any answer other than "NG" posts a notification and rearms the alarm
 * at the time ClaconUtl derives from the answer. Null retries a day later. Each alarm is one-shot
 * and targets this same receiver with request code 0 and FLAG_UPDATE_CURRENT, so a new alarm
 * replaces any pending one and the chain continues only when a branch rearms it.
 */
package jp.syvoto.legion.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import jp.syvoto.AppActivity;
import jp.syvoto.config.UserIdHelper;
import jp.syvoto.legion.R;
import jp.syvoto.legion.constants.AppConstants;
import jp.syvoto.legion.util.Logger;
import jp.syvoto.legion.util.Misc;

public class ClaconBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.i("ClaconBroadcastReceiver", "ClaconBroadcastReceiver#onReceive called");

        AsyncTask<Uri.Builder, Void, String> httpTask = new AsyncTask<Uri.Builder, Void, String>() {
            @Override
            protected String doInBackground(Uri.Builder... params) {

                AppConstants.initialize(context);

                // サーバーに接続
                HttpURLConnection http = null;
                InputStream is = null;

                String resultText = null;

                try {
                    URL url = new URL(Misc.url("system/ClanConflictNotificationCheckPage"));
                    http = (HttpURLConnection) url.openConnection();
                    http.setRequestMethod("GET");
                    http.setUseCaches(false);
                    http.setDefaultUseCaches(false);
                    // The header value is loaded through UserIdHelper under the same key string
                    // that names the header.
                    http.addRequestProperty("USER_ID_FBA9X88MAE", UserIdHelper.loadExternalFile("USER_ID_FBA9X88MAE"));
                    http.connect();

                    is = http.getInputStream();
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        // A fresh 1024-byte buffer is used on each pass, and only the first size
                        // bytes are turned into text.
                        byte[] line = new byte[1024 * 1];

                        // Stream から byte[] へ
                        int size = is.read(line);
                        // read returns -1 at end of stream, which ends the loop; a zero count also
                        // stops it.
                        if (size <= 0) {
                            break;
                        }
                        // 読み込んだ分だけ文字列を生成
                        sb.append(new String(line, 0, size));
                    }

                    // For a body "OK,1:4\n", indexOf gives 2, so the substring starts at 3 and
                    // yields "1:4\n", which trims to "1:4". A body with no comma gives -1 + 1 = 0
                    // and keeps the whole text.
                    resultText = sb.toString().substring(sb.toString().indexOf(",") + 1);
                    resultText=resultText.trim();

                } catch (MalformedURLException e) {
                    Logger.e("HTTP", "ClaconBroadcastReceiver MalformedURLException error occured", e);
                } catch (IOException e) {
                    Logger.e("HTTP", "ClaconBroadcastReceiver IOException error occured", e);
                } finally {
                    if (http != null) {
                        http.disconnect();
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignore) {
                        }
                    }

                }
                // On any exception resultText stays null, because it is only assigned at the end of
                // the try.
                if(resultText!=null) {
                    Logger.i(resultText);
                }

                return resultText;

            }

            // AsyncTask runs this on the main thread after doInBackground returns.
            @Override
            protected void onPostExecute(String result) {
                // "NG" shows no notification and also sets no next alarm, so this receiver is not
                // called again from here. Null (no answer) asks again at the same time tomorrow.
                if(result!=null && !"NG".equals(result)) {
                    notifyClacon(context, result);
                } else if (result == null) {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // RTC does not wake the device; INTERVAL_DAY is 24 hours in milliseconds, so
                    // the retry fires at the same clock time tomorrow.
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                            PendingIntent.getBroadcast(context, 0, new Intent(context, ClaconBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        };
        // doInBackground never reads its parameters, so a single null builder is passed. onReceive
        // returns at once while the task runs.
        httpTask.execute((Uri.Builder) null);

    }

    /**
     * Posts the reminder and then rearms the alarm from the server answer, which is expected in
     * the "first:second" form that ClaconUtl.getNextClaconTime parses.
     */
    private void notifyClacon(final Context context, String result) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("オルサガ");
        // calcon用MEssage発行
        String claconMessage=ClaconUtl.getNotificationMessage(context);
        builder.setContentText(claconMessage);
        builder.setTicker(claconMessage);
        // A tap opens AppActivity, and setAutoCancel removes the notification after that tap.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.mipmap.ic_stat_notify);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setAutoCancel(true);
        // RaidBroadcastReceiver uses the same id, R.string.app_name, with no tag, so either
        // receiver's notification replaces the other's.
        notificationManager.notify(R.string.app_name, builder.build());

        // set next call
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(context, ClaconBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Null here, from a malformed answer or setting "0", leaves no alarm set and ends the
        // chain of checks.
        Calendar nextClaconTime = ClaconUtl.getNextClaconTime(context, result);
        // 通知OFFや不正な応答の場合は次回を設定しない
        if (nextClaconTime != null) {
            alarmManager.set(AlarmManager.RTC, nextClaconTime.getTimeInMillis(), sender);
        }
    }

}
