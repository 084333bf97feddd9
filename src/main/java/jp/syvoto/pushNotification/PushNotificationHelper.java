/*
 * Holds the registration flag read by FcmListenerService and creates the notification channel.
 * Constructing it with the activity creates, on Android 8.0 and later, a high-importance channel
 * whose id FcmListenerService also uses. It must therefore run before messages arrive for their
 * notifications to appear. registDevice and unregistDevice toggle the static flag, and
 * unregistDevice also deletes the Firebase instance ID.
 */
package jp.syvoto.pushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import jp.syvoto.AppActivity;
import jp.syvoto.legion.R;

public class PushNotificationHelper {
  private static AppActivity sAppActivity = null;
  private static final String TAG = "PushNotificationHelper";
  /**
   * Starts false, so a fresh process counts as unregistered until registDevice runs.
   */
  private static Boolean isRegistDevice = false;

  public PushNotificationHelper(AppActivity activity)
  {
    sAppActivity = activity;
    // Android8.0以上の場合はChannelを設定する
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = sAppActivity.getResources().getString(R.string.fcm_channel_id);

      NotificationChannel channel = new NotificationChannel(
          channelId,
          "イベント通知",
          NotificationManager.IMPORTANCE_HIGH
      );

      channel.setDescription("イベントの開催等、ゲーム内のお知らせを通知いたします");
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      channel.enableVibration(true);
      channel.enableLights(true);
      channel.setLightColor(Color.GREEN);
      channel.setShowBadge(true);

      NotificationManager notificationManager = (NotificationManager) sAppActivity.getSystemService(Service.NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(channel);
    }
  }

  // デバイス登録フラグを立てる
  public static void registDevice()
  {
    isRegistDevice = true;
  }

  // デバイスのFirebase設定を解除
  public static void unregistDevice() {
    isRegistDevice = false;

    // deleteInstanceId blocks on network I/O, so it runs on a new thread; the flag is already
    // false before the deletion completes, and an IOException is only logged.
    new Thread( new Runnable() {
      public void run() {
        try {
          Log.d(TAG, "UnregistDevice");
          FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch( IOException e) {
          Log.d(TAG, "Error :" + e.getMessage());
        }
      }
    }).start();
  }

  public static Boolean getIsRegistDevice() {
    return isRegistDevice;
  }
}
