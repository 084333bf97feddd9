/*
 * Robolectric tests of push handling in FcmListenerService. A data message becomes a notification
 * whose fields come from the message's keys. A new token reaches Adjust's preferences, while
 * PushNotificationHelper keeps the registration flag. Part of the work happens off the main
 * looper, so each test polls up to 100 rounds of 50 ms, about five seconds, before it asserts.
 */
package jp.syvoto.pushNotification;

import static android.app.Notification.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Field;

import jp.syvoto.Launch;
import jp.syvoto.legion.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Takes key and value in turn: message("alert", "A2") gives one data entry; an odd count would
     * throw on the missing value.
     */
    private static RemoteMessage message(String... pairs) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm");
        for (int i = 0; i < pairs.length; i += 2) {
            b.addData(pairs[i], pairs[i + 1]);
        }
        return b.build();
    }

    @Test
    public void messagesBuildTheNotification() throws Exception {
        Launch.launch();
        // Android hands a push to the app as this broadcast; Firebase's receiver queues the service.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).putExtra("title", "T").putExtra("alert", "A")
                .putExtra("badge", "3").putExtra("subtext", "S").putExtra("info", "I")
                .putExtra("big-text", "B"));
        Intent start = null;
        // Each round runs the main looper, where the broadcast's receiver does its work, then
        // checks whether a service start has been recorded.
        for (int i = 0; i < 100 && start == null; i++) {
            Launch.idle();
            start = shadowOf(app).getNextStartedService();
            Thread.sleep(50);
        }
        assertNotNull(start);
        // Robolectric records a started service without running it, so the test builds the service
        // itself from the captured intent and delivers that intent with startCommand.
        FcmListenerService s = Robolectric.buildService(FcmListenerService.class, start)
                .create().startCommand(0, 1).get();
        NotificationManager nm = s.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++) {
            Thread.sleep(50);
        }
        Notification n = shadowOf(nm).getNotification(0);
        Bundle e = n.extras;
        assertEquals("T", e.getString(EXTRA_TITLE));
        assertEquals("A", e.getString(EXTRA_TEXT));
        // badge arrives as the string "3" and becomes the notification number 3.
        assertEquals(3, n.number);
        assertEquals("S", e.getString(EXTRA_SUB_TEXT));
        assertEquals("I", e.getString(EXTRA_INFO_TEXT));
        assertEquals("B", e.getString(EXTRA_BIG_TEXT));
        assertEquals(s.getString(R.string.fcm_channel_id), n.getChannelId());

        // Posted under the same id, the new notification replaces the first: with no title key the
        // title falls back to app_name, and with no big-text key none is set.
        s.onMessageReceived(message("alert", "A2"));
        e = shadowOf(nm).getNotification(0).extras;
        assertEquals(s.getString(R.string.app_name), e.getString(EXTRA_TITLE));
        assertNull(e.getString(EXTRA_BIG_TEXT));

        // A message with adjust_purpose uninstall posts nothing: there is still one notification,
        // and it still shows A2's text.
        s.onMessageReceived(message("adjust_purpose", "uninstall", "title", "X"));
        assertEquals(1, shadowOf(nm).size());
        assertEquals("A2", shadowOf(nm).getNotification(0).extras.getString(EXTRA_TEXT));
    }

    @Test
    public void tokenReachesAdjustAndRegistrationFlag() throws Exception {
        // Android may start the service for a new token while no activity runs.
        Field activity = Cocos2dxActivity.class.getDeclaredField("sContext");
        // sContext is a private static field, so it is cleared by reflection.
        activity.setAccessible(true);
        activity.set(null, null);
        FcmListenerService s = Robolectric.setupService(FcmListenerService.class);
        PushNotificationHelper.registDevice();
        assertTrue(PushNotificationHelper.getIsRegistDevice());
        s.onNewToken("token-1");
        SharedPreferences adjust = s.getSharedPreferences("adjust_preferences", 0);
        // The token is stored under push_token in the adjust_preferences file, possibly after the
        // call returns, so the test polls for it.
        for (int i = 0; i < 100 && adjust.getString("push_token", null) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("token-1", adjust.getString("push_token", null));
        // Android starts Firebase's provider with the app.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "jp.syvoto.legion.firebaseinitprovider");
        // The instance ID before unregistering: unregistDevice clears the flag at once, but the ID
        // changes only later, so the loop waits for a different one.
        String id = FirebaseInstanceId.getInstance().getId();
        PushNotificationHelper.unregistDevice();
        assertFalse(PushNotificationHelper.getIsRegistDevice());
        for (int i = 0; i < 100 && id.equals(FirebaseInstanceId.getInstance().getId()); i++) {
            Thread.sleep(50);
        }
        assertNotEquals(id, FirebaseInstanceId.getInstance().getId());
    }
}
