/*
 * Receives Firebase Cloud Messaging callbacks and turns each non-silent data message into one
 * system notification. onMessageReceived passes the data map to notify. notify builds a
 * PendingIntent that reopens AppActivity with the launch and mid values, then creates a builder on
 * the channel set up by PushNotificationHelper. It fills in the title, text, badge and optional
 * expanded style from the map's keys, and posts the notification. onNewToken forwards each new
 * token to Adjust, and the static helpers share no state between calls.
 */
package jp.syvoto.pushNotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.syvoto.AppActivity;
import jp.syvoto.legion.R;

// FCM通信を制御するクラス
public class FcmListenerService extends FirebaseMessagingService {

  private static final String TAG = "PushNotification";

  // デバイストークンが更新された場合に呼び出される
  @Override
  public void onNewToken(String deviceToken) {
    // Registration here depends on PushNotificationHelper's static flag; the Adjust token update
    // below runs whatever the flag's value.
    if(PushNotificationHelper.getIsRegistDevice()) {
      PushNotificationHelper.registDevice();
    }
    // Adjustのプッシュ通知機能にも、トークンを登録
    final Context context = getApplicationContext();
    Adjust.setPushToken(deviceToken, context);
    Log.d(TAG, "Push notification device token was registered: " + deviceToken);
  }

  // 通知メッセージ受信時に呼び出される
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    final Map<String, String> data = remoteMessage.getData();
    // Messages carrying an adjust_purpose key are treated as silent and produce no notification at
    // all.
    if (!isSilentNotification(data)) {
      FcmListenerService.notify(this, data);
    }
  }

  // メッセージ消去
  @Override
  public void onDeletedMessages() {
    Log.d(TAG, "onDeletedMessages:");
  }

  // メッセージ送信
  @Override
  public void onMessageSent(String s) {
    Log.d(TAG, "onMessageSent:" + s);
  }

  // 受信データから通知を作成して表示する
  private static void notify(Context context, Map<String, String> data) {
    PendingIntent pendingIntent = createNotificationIntent(context, data);
    NotificationCompat.Builder builder = createNotificationBuilder(context, pendingIntent);

    FcmListenerService.configureNotificationInfo(context, builder, data);
    FcmListenerService.configureAdditionalNotificationInfo(context, builder, data);

    // Auto-cancel removes the notification from the shade once the user taps it.
    builder.setAutoCancel(true);

    // プッシュ通知の表示、発火
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    // The fixed id 0 makes each new message replace the one still shown, so this service keeps at
    // most one notification visible.
    notificationManager.notify(0, builder.build());
  }

  // 通知タップ時に起動するIntentの作成
  private static PendingIntent createNotificationIntent(Context context, Map<String, String> data) {
    Intent intent = new Intent(context, AppActivity.class);

    // 通知からアクティビティを起動する際に、受け取ったパラメーターを引き継ぐ
    if (data.get("launch") != null) {
      intent.putExtra("launch", data.get("launch"));
    }
    if (data.get("mid") != null) {
      intent.putExtra("mid", data.get("mid"));
    }

    // SINGLE_TOP hands the intent to an AppActivity already on top of the task instead of stacking
    // a second instance.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its extras
    // with the newest message's values, matching the single notification id used in notify.
    PendingIntent pendingIntent = PendingIntent.getActivity(
        context,        // context
        0,              // requestCode
        intent,         // intent
        PendingIntent.FLAG_UPDATE_CURRENT
    );

    return pendingIntent;
  }

  // プッシュ通知のBuilderの作成
  private static NotificationCompat.Builder createNotificationBuilder(Context context, PendingIntent pendingIntent) {

    NotificationCompat.Builder notificationBuilder;

    // Android8.0以上の場合はChannelを設定する
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = context.getResources().getString(R.string.fcm_channel_id);
      notificationBuilder = new NotificationCompat.Builder(context, channelId);
    } else {
      notificationBuilder = new NotificationCompat.Builder(context);
    }

    notificationBuilder.setSmallIcon(R.mipmap.ic_stat_notify);
    notificationBuilder.setContentIntent(pendingIntent);

    return notificationBuilder;
  }

  // プッシュ通知設定
  private static void configureNotificationInfo(Context context, NotificationCompat.Builder builder, Map<String, String> data) {

    int largeIconResourceId = R.mipmap.ic_launcher;
    int smallIconResourceId = R.mipmap.ic_stat_notify;

    builder.setSmallIcon(smallIconResourceId);
    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconResourceId));

    String title = data.get("title");
    // A missing or empty title falls back to the app name; a missing alert becomes empty content
    // text.
    if (title == null || title.isEmpty()) {
      title = context.getString(R.string.app_name);
    }
    builder.setContentTitle(title);

    String alert = data.containsKey("alert") ? data.get("alert") : "";
    builder.setContentText(alert);

    // The timestamp is the device time when the notification is built, not any time carried in the
    // message.
    long currentTimeMillis = System.currentTimeMillis();
    builder.setWhen(currentTimeMillis);

    // A badge that is not an integer string makes parseInt throw NumberFormatException; a negative
    // badge such as -1 leaves the number unset, while 0 is still applied.
    int badge = data.containsKey("badge") ? Integer.parseInt(data.get("badge")) : 0;
    if (badge >= 0) {
      builder.setNumber(badge);
    }
  }

  // プッシュ通知の追加設定（サブテキスト、インフォメーション、展開表示のスタイル）
  private static void configureAdditionalNotificationInfo(Context context, NotificationCompat.Builder builder, Map<String, String> data) {

    // title使用時のサブテキスト
    String subtext = data.get("subtext");
    // Subtext needs a title key in the data, even with an empty value, plus a non-empty subtext
    // value.
    if (data.containsKey("title") && subtext != null && !subtext.isEmpty()) {
      builder.setSubText(subtext);
    }
    // contentの右下に表示されるテキスト
    String info = data.get("info");
    if (info != null && !info.isEmpty()) {
      builder.setContentInfo(info);
    }
    // The style is applied only if at least one of big-content-title, big-text or summary-text is
    // non-empty; for example, data with only big-content-title expands to that title over the
    // alert text.
    boolean shouldSetStyle = false;
    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
    // コンテントビューが展開された時にタイトルの代わりに表示されるテキスト
    String bigContentTitle = data.get("big-content-title");
    if (bigContentTitle != null && !bigContentTitle.isEmpty()) {
      bigTextStyle.setBigContentTitle(bigContentTitle);
      shouldSetStyle = true;
    }
    // コンテントビューが展開された時にコンテントテキストの代わりに表示される値
    String bigText = data.get("big-text");
    if (bigText != null && !bigText.isEmpty()) {
      shouldSetStyle = true;
    }
    else {
      // The alert fallback fills the expanded body but does not by itself switch on the expanded
      // style.
      bigText = data.containsKey("alert") ? data.get("alert") : "";
    }
    bigTextStyle.bigText(bigText);
    // コンテントビューが展開された時に下部に表示されるテキスト
    String summaryText = data.get("summary-text");
    if (summaryText != null && !summaryText.isEmpty()) {
      bigTextStyle.setSummaryText(summaryText);
      shouldSetStyle = true;
    }
    // スタイル設定すると展開表示になる
    if (shouldSetStyle) {
      builder.setStyle(bigTextStyle);
    }
  }

  // サイレント通知（Adjust用）の判定
  private static boolean isSilentNotification(Map<String, String> data) {
    return data.containsKey("adjust_purpose");
  }
}
