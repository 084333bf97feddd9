/*
 * Checks the three alarm broadcast receivers. The clan-conflict receiver asks a server whether to
 * notify and then arms its next alarm. The raid receiver notifies the day's quest and arms the
 * next one, and the simple receiver shows the message it carries. fire calls onReceive directly
 * and then runs the main looper, so posted work finishes before the first notification is read.
 * tearDown clears the BASE_URL property and ClaconUtl's test date so later tests see neither.
 */
package jp.syvoto.legion.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystem;

import jp.syvoto.AppActivity;
import jp.syvoto.legion.constants.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AlarmManager am = ctx.getSystemService(AlarmManager.class);

    @After
    public void tearDown() {
        System.clearProperty("BASE_URL");
        ClaconUtl.setTestCurrentDate(null);
    }

    private void setting(String value) {
        // Stores the value ClaconUtl reads as CLACON_NOTIFY_AT. commit writes it synchronously,
        // before any receiver reads it.
        ctx.getSharedPreferences("angean", 0).edit().putString("CLACON_NOTIFY_AT", value).commit();
    }

    /** Sends the broadcast as the alarm would; returns the notification's text, or null. */
    private String fire(BroadcastReceiver receiver, Intent intent) {
        receiver.onReceive(ctx, intent);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> all = shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void claconAsksServerNotifiesAndArmsNext() throws Exception {
        // Runs async tasks on the calling thread, so the HTTP request finishes inside onReceive.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "USER_ID_FBA9X88MAE"))) {
            out.write("u42".getBytes());
        }
        setting("3");
        // The answer is held in an array so the server lambda sees later changes to it.
        String[] answer = {"x,2:5\n"};
        List<String> asked = new Vector<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Each request records its path together with the user id header, which comes from the
            // storage file written above.
            asked.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("USER_ID_FBA9X88MAE"));
            byte[] body = answer[0].getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("BASE_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Intent alarm = new Intent(ctx, ClaconBroadcastReceiver.class);
        try {
            assertTrue(fire(new ClaconBroadcastReceiver(), alarm).contains("15分前"));
            assertEquals("[/system/ClanConflictNotificationCheckPage u42]", asked.toString());
            ScheduledAlarm next = shadowOf(am).getNextScheduledAlarm();
            // The next alarm is the time ClaconUtl derives from the server's "2:5" answer, and it
            // redelivers the same intent.
            assertEquals(ClaconUtl.getNextClaconTime(ctx, "2:5").getTimeInMillis(), next.triggerAtTime);
            assertTrue(shadowOf(next.operation).getSavedIntent().filterEquals(alarm));

            ctx.getSystemService(NotificationManager.class).cancelAll();
            answer[0] = "NG";
            // An "NG" answer still reaches the server but posts no notification.
            assertNull(fire(new ClaconBroadcastReceiver(), alarm));
            assertEquals(2, asked.size());
        } finally {
            server.stop(0);
        }
        // With the server stopped the request fails. The retry is then armed at least a day after
        // the failure, measured on the app's clock.
        long failedAt = ShadowSystem.currentTimeMillis(); // the app's clock
        assertNull(fire(new ClaconBroadcastReceiver(), alarm));
        ScheduledAlarm retry = shadowOf(am).getNextScheduledAlarm();
        assertTrue(retry.triggerAtTime >= failedAt + AlarmManager.INTERVAL_DAY);
        assertTrue(shadowOf(retry.operation).getSavedIntent().filterEquals(alarm));
        assertTrue(AppConstants.getBaseUrl().startsWith("https://"));
    }

    /** ClaconUtl's next time at 2024-01-01 hh:mm:00.000 Japan time for the setting and answer, as "d HH:MM:SS.mmm". */
    private String next(String setting, int hour, int minute, String answer) {
        setting(setting);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        now.set(2024, 0, 1, hour, minute, 0);
        now.set(Calendar.MILLISECOND, 0);
        ClaconUtl.setTestCurrentDate(now);
        Calendar at = ClaconUtl.getNextClaconTime(ctx, answer);
        return at == null ? null : String.format("%1$te %1$tT.%1$tL", at);
    }

    @Test
    public void claconNextTime() {
        // With setting 3 and answer 2:5, the next time from 11:00 is 12:00 the same day, from
        // 12:00 it is 21:45, and from 21:45 it rolls to 12:00 the next day. Setting 0 or a
        // malformed answer gives null.
        assertEquals("1 12:00:00.000", next("3", 11, 0, "2:5"));
        assertEquals("1 21:45:00.000", next("3", 12, 0, "2:5"));
        assertEquals("2 12:00:00.000", next("3", 21, 45, "2:5"));
        assertEquals("1 10:45:00.000", next("5", 0, 0, "1:4"));
        assertEquals("1 22:59:00.000", next("1", 14, 0, "3:6"));
        assertNull(next("0", 11, 0, "2:5"));
        assertNull(next("3", 11, 0, "2:"));
    }

    @Test
    public void raidNotifiesTodaysQuestAndArmsNext() {
        long now = System.currentTimeMillis();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 and index 6 both map to
        // the weekend word.
        String day = new String[] {"週末", "月曜", "火曜", "水曜", "木曜", "金曜", "週末"}[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        assertTrue(fire(new RaidBroadcastReceiver(), new Intent(ctx, RaidBroadcastReceiver.class)).contains(day));
        long at = shadowOf(am).getNextScheduledAlarm().triggerAtTime;
        // The next raid alarm falls within the coming 24 hours.
        assertTrue(at > now && at <= now + 86400000L);
    }

    @Test
    public void staminaShowsMessageAndOpensApp() {
        // The MESSAGE extra becomes the notification text, and tapping the notification opens
        // AppActivity.
        assertEquals("AP full", fire(new SimpleBroadcastReceiver(), new Intent(ctx, SimpleBroadcastReceiver.class).putExtra("MESSAGE", "AP full")));
        Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
