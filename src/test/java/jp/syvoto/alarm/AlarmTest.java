/*
 * Sets a one-shot, a daily and a weekly alarm through AlarmHelper and checks each scheduled
 * alarm's time, type and repeat interval. It then fires each alarm by calling AlarmReceiver
 * directly and checks the resulting notification's text and channel. Finally it cancels one alarm
 * and confirms that the other remains.
 */
package jp.syvoto.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import jp.syvoto.AppActivity;
import jp.syvoto.Launch;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private AppActivity act;

    private ScheduledAlarm alarm(int type) {
        for (ScheduledAlarm a : shadowOf(act.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Alarms are found by their pending intent's request code, which the test treats as
            // the alarm type.
            if (shadowOf(a.operation).getRequestCode() == type) {
                return a;
            }
        }
        return null;
    }

    /** Checks the alarm of this type, then fires it and checks the notification. */
    private void check(int type, long at, long interval, String message, String channel) {
        ScheduledAlarm a = alarm(type);
        // One-shot times are compared against currentTimeMillis read at a different moment, so
        // 3000 ms of slack is allowed. Repeating alarms must match to the millisecond.
        assertTrue(a.triggerAtTime + " vs " + at, Math.abs(a.triggerAtTime - at) < (interval == 0 ? 3000 : 1));
        assertEquals(AlarmManager.RTC, a.type);
        assertEquals(interval, a.interval);
        // The receiver runs with the alarm's saved intent, and the notification is then looked up
        // under the alarm type as its id.
        new AlarmReceiver().onReceive(act, shadowOf(a.operation).getSavedIntent());
        NotificationManager nm = act.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(type);
        assertEquals(message, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(channel, n.getChannelId());
        assertNotNull(nm.getNotificationChannel(channel));
    }

    @Test
    public void alarmsAreSetFiredAndCancelled() {
        act = Launch.launch();
        // An hour back, so today's h:m has passed and the next daily alarm falls one day after at.
        Calendar at = Calendar.getInstance(); // an hour ago, on the minute
        at.add(Calendar.HOUR_OF_DAY, -1);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        int h = at.get(Calendar.HOUR_OF_DAY);
        int m = at.get(Calendar.MINUTE);
        long day = 86400000L;

        // 90 seconds ahead, expected at now + 90 000 ms, with no repeat.
        AlarmHelper.setNormalAlarm(1, 90, "once");
        check(1, System.currentTimeMillis() + 90000, 0, "once", "channel_once_alarm");
        AlarmHelper.setDailyAlarm(2, h, m, "daily");
        int dayOfWeek = at.get(Calendar.DAY_OF_WEEK);
        at.add(Calendar.DATE, 1);
        check(2, at.getTimeInMillis(), day, "daily", "channel_daily_alarm");
        // The weekday of at is already past at h:m, so the next one is 7 days after at: the day
        // added earlier plus 6 here.
        AlarmHelper.setWeeklyAlarm(3, dayOfWeek, h, m, "weekly");
        at.add(Calendar.DATE, 6);
        check(3, at.getTimeInMillis(), 7 * day, "weekly", "channel_weakly_alarm");

        // Cancelling type 2 must leave the weekly alarm of type 3 scheduled.
        AlarmHelper.cancelAlarm(2);
        assertNull(alarm(2));
        assertNotNull(alarm(3));
    }
}
