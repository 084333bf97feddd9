package jp.syvoto.pushNotification;

import static android.app.Notification.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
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

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static RemoteMessage message(String... pairs) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm");
        for (int i = 0; i < pairs.length; i += 2) {
            b.addData(pairs[i], pairs[i + 1]);
        }
        return b.build();
    }

    @Test
    public void messagesBuildTheNotification() {
        Launch.launch();
        FcmListenerService s = Robolectric.setupService(FcmListenerService.class);
        NotificationManager nm = s.getSystemService(NotificationManager.class);
        s.onMessageReceived(message("title", "T", "alert", "A", "badge", "3", "subtext", "S",
                "info", "I", "big-text", "B"));
        Notification n = shadowOf(nm).getNotification(0);
        Bundle e = n.extras;
        assertEquals("T", e.getString(EXTRA_TITLE));
        assertEquals("A", e.getString(EXTRA_TEXT));
        assertEquals(3, n.number);
        assertEquals("S", e.getString(EXTRA_SUB_TEXT));
        assertEquals("I", e.getString(EXTRA_INFO_TEXT));
        assertEquals("B", e.getString(EXTRA_BIG_TEXT));
        assertEquals(s.getString(R.string.fcm_channel_id), n.getChannelId());

        s.onMessageReceived(message("alert", "A2"));
        e = shadowOf(nm).getNotification(0).extras;
        assertEquals(s.getString(R.string.app_name), e.getString(EXTRA_TITLE));
        assertNull(e.getString(EXTRA_BIG_TEXT));

        s.onMessageReceived(message("adjust_purpose", "uninstall", "title", "X"));
        assertEquals(1, shadowOf(nm).size());
        assertEquals("A2", shadowOf(nm).getNotification(0).extras.getString(EXTRA_TEXT));
    }

    @Test
    public void tokenReachesAdjustAndRegistrationFlag() throws Exception {
        // Android may start the service for a new token while no activity runs.
        Field activity = Cocos2dxActivity.class.getDeclaredField("sContext");
        activity.setAccessible(true);
        activity.set(null, null);
        FcmListenerService s = Robolectric.setupService(FcmListenerService.class);
        PushNotificationHelper.registDevice();
        assertTrue(PushNotificationHelper.getIsRegistDevice());
        s.onNewToken("token-1");
        SharedPreferences adjust = s.getSharedPreferences("adjust_preferences", 0);
        for (int i = 0; i < 100 && adjust.getString("push_token", null) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("token-1", adjust.getString("push_token", null));
        // Android starts Firebase's provider with the app.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "jp.syvoto.legion.firebaseinitprovider");
        String id = FirebaseInstanceId.getInstance().getId();
        PushNotificationHelper.unregistDevice();
        assertFalse(PushNotificationHelper.getIsRegistDevice());
        for (int i = 0; i < 100 && id.equals(FirebaseInstanceId.getInstance().getId()); i++) {
            Thread.sleep(50);
        }
        assertNotEquals(id, FirebaseInstanceId.getInstance().getId());
    }
}
