package jp.syvoto.legion.receiver;

import java.util.Calendar;
import java.util.Locale;

/**
 * handling the weekday quest notification time
 */
public class RaidUtil {

    // 通知時刻（時）
    private static final int RAID_NOTIFY_HOUR = 12;

    /**
     * The next RAID_NOTIFY_HOUR:00, strictly after now: today's when it is still ahead, else
     * tomorrow's.
     */
    public static Calendar getNextRaidNotifyAt() {
        Calendar now = Calendar.getInstance(Locale.JAPAN);

        Calendar notifyAt = Calendar.getInstance(Locale.JAPAN);
        notifyAt.setTimeInMillis(now.getTimeInMillis());
        notifyAt.set(Calendar.HOUR_OF_DAY, RAID_NOTIFY_HOUR);
        notifyAt.set(Calendar.MINUTE, 0);
        notifyAt.set(Calendar.SECOND, 0);
        notifyAt.set(Calendar.MILLISECOND, 0);

        if (!notifyAt.after(now)) {
            // 当日の通知時刻を過ぎていた場合は翌日
            notifyAt.add(Calendar.DAY_OF_MONTH, 1);
        }
        return notifyAt;
    }
}
