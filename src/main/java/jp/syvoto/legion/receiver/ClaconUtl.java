/*
 * Computes when the next clan-conflict reminder should fire and picks its text. Both public
 * methods read the same CLACON_NOTIFY_AT setting, which defaults to "2". Because of this, the
 * message list chosen (1, 5, 15, 30 or 45 minutes before) matches the lead time subtracted from
 * the start time. The static block builds five fixed lists of three messages each and keys them by
 * the setting values "1" to "5". A static test date, once set, stands in for the current time in
 * getNextClaconTime only.
 */
package jp.syvoto.legion.receiver;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.syvoto.legion.util.SettingUtils;

/**
 * handling the Clacon notification time and message
 */
@SuppressLint("UseSparseArrays")
public class ClaconUtl {

    /**
     * When non-null it is used as "now" by getNextClaconTime; getNotificationMessage ignores it.
     * It stays in effect until set back to null.
     */
    private static Calendar testCurrentDate = null;

    // 1分前処理
    private static final List<String> clacon1minMessageList = new LinkedList<>();

    // 5分前処理
    private static final List<String> clacon5minMessageList;

    // 15分前処理
    private static final List<String> clacon15minMessageList;

    // 30分前処理
    private static final List<String> clacon30minMessageList;

    // 45分前処理
    private static final List<String> clacon45minMessageList;

    // 通知メッセージを保持
    private static final Map<String, List<String>> claconMessageMap;

    // リストを設定
    static {
        // Message入力
        clacon1minMessageList.add("◆騎士団戦 １分前！◆勝負は始めが肝心です！乗り遅れないでくださいね～♪");
        clacon1minMessageList.add("◆騎士団戦 １分前！◆開戦間近ですよっ！領主さま、準備はOKですか～！？");
        clacon1minMessageList.add("◆騎士団戦 １分前！◆勝利は領主さまの活躍にかかってますからね♪頑張ってください！");

        clacon5minMessageList = new LinkedList<>();
        // 5分前処理
        clacon5minMessageList.add("◆騎士団戦 ５分前！◆さあ、もうすぐ開戦です！頑張ってくださいね♪");
        clacon5minMessageList.add("◆騎士団戦 ５分前！◆領主さま！遅刻には十分気をつけてくださいませっ！");
        clacon5minMessageList.add("◆騎士団戦 ５分前！◆もう少しで始まりますね！ワクワクします♪");

        // 15分前処理
        clacon15minMessageList = new LinkedList<>();
        clacon15minMessageList.add("◆騎士団戦 15分前！◆さあ、もうすぐ開戦です！領主さまのご活躍に期待してます♪");
        clacon15minMessageList.add("◆騎士団戦 15分前！◆フォーメーションにアビリティ……あわわ、慌てず編成チェックですよ！");
        clacon15minMessageList.add("◆騎士団戦 15分前！◆アビリティの付け替え、忘れてませんか！？気をつけてくださいね♪");

        // 30分前処理
        clacon30minMessageList = new LinkedList<>();
        clacon30minMessageList.add("◆騎士団戦 30分前！◆よぉ～し、今回も頑張りましょうね！領主さま♪");
        clacon30minMessageList.add("◆騎士団戦 30分前！◆今回の相手はどうですか～？事前にチェックしてみてはどうでしょう♪");
        clacon30minMessageList.add("◆騎士団戦 30分前！◆開戦までまだ時間があります！今のうちに準備してくださいね♪");

        // 45分前処理
        clacon45minMessageList = new LinkedList<>();
        clacon45minMessageList.add("◆騎士団戦 45分前！◆よぉ～し、今回も頑張りましょうね！領主さま♪");
        clacon45minMessageList.add("◆騎士団戦 45分前！◆ユニット編成は済みましたか？今のうちにチェックしておいてくださいね！");
        clacon45minMessageList.add("◆騎士団戦 45分前！◆むむっ！まだ時間に余裕がありますね！今のうちに準備しちゃいましょ♪");


        // メッセージ登録
        claconMessageMap = new HashMap<>();
        // The keys are the same strings as the CLACON_NOTIFY_AT values, so "1" selects the
        // 1-minute texts and "5" the 45-minute texts.
        claconMessageMap.put("1", clacon1minMessageList);
        claconMessageMap.put("2", clacon5minMessageList);
        claconMessageMap.put("3", clacon15minMessageList);
        claconMessageMap.put("4", clacon30minMessageList);
        claconMessageMap.put("5", clacon45minMessageList);
    }


    /**
     * Takes "first:second". First "1" means 11:30, "2" means 12:15 and anything else 13:00. Second
     * "4" means 21:00, "5" means 22:00 and anything else 23:00, all Japan time. Returns the next
     * of these times minus the configured lead, or null for a malformed input or setting "0".
     */
    public static Calendar getNextClaconTime(final Context context, final String timezoneResult) {

        // このクラスは途中に getInstance しているため、Mockを使用してのUnitTest困難

        Calendar notifyAt = null;

        // String.split drops trailing empty parts, so "1:" gives one element and returns null, as
        // do "1" and "1:4:5".
        String[] timezoneArray = timezoneResult.split(":");
        if ( timezoneArray.length != 2) {
            return null;
        }

        // 通知時間設定を取得
        String notificatinTimeSetting = new SettingUtils(context).getString("CLACON_NOTIFY_AT", "2");

        // A setting of "0" turns the reminders off, so no time is returned.
        if ("0".equals(notificatinTimeSetting)) {
            return null;
        }

        // 現在時刻を取得
        Calendar currentDate;
        if (testCurrentDate != null) {
            currentDate = testCurrentDate;
        } else {
            currentDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
        }

        // 開始時刻設定
        int claconHour;
        int claconMinutes;
        if ("1".equals(timezoneArray[0])) {
            // 1部： 11:30
            claconHour = 11;
            claconMinutes = 30;
        } else if ("2".equals(timezoneArray[0])) {
            // 2部
            claconHour = 12;
            claconMinutes = 15;
        } else {
            // 3部
            claconHour = 13;
            claconMinutes = 0;
        }

        // 2回目の開始時刻設定
        int claconEndHour;
        if ("4".equals(timezoneArray[1])) {
            // 4部：21:00
            claconEndHour = 21;
        } else if ("5".equals(timezoneArray[1])) {
            // 5部
            claconEndHour = 22;
        } else {
            // 6部
            claconEndHour = 23;
        }

        // 当日
        notifyAt = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
        // notifyAt is a new instance, so currentDate is not changed. Only the date fields are
        // copied from it.
        notifyAt.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE), claconHour, claconMinutes, 0);
        // set(...) leaves the milliseconds of the moment getInstance was called, so they are
        // cleared to make exact times.
        notifyAt.set(Calendar.MILLISECOND, 0);

        // 2回目の通知時刻
        Calendar notifyEndAt = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
        notifyEndAt.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE), claconEndHour, 0, 0);
        notifyEndAt.set(Calendar.MILLISECOND, 0);

        // A setting outside "1" to "5" keeps the 5-minute lead, the same as "2".
        int addMinute = -5;

        if ("1".equals(notificatinTimeSetting)) {
            addMinute = -1;
        } else if ("2".equals(notificatinTimeSetting)) {
            addMinute = -5;
        } else if ("3".equals(notificatinTimeSetting)) {
            addMinute = -15;
        } else if ("4".equals(notificatinTimeSetting)) {
            addMinute = -30;
        } else if ("5".equals(notificatinTimeSetting)) {
            addMinute = -45;
        }

        // add carries across the hour, for example 11:30 with -45 becomes 10:45.
        notifyAt.add(Calendar.MINUTE, addMinute);
        notifyEndAt.add(Calendar.MINUTE, addMinute);

        // Example: answer "2:5" with setting "3" gives targets 12:00 and 21:45. At 10:00 the
        // result is 12:00 today, at 13:00 it is 21:45 today, and at 22:00 it is 12:00 tomorrow. A
        // current time equal to a target counts as passed, since compareTo returns 0.
        if (currentDate.compareTo(notifyAt) < 0) {
            // 設定値を返却
        } else if (currentDate.compareTo(notifyEndAt) < 0) {
            // 2回目の通知時刻を返却
            notifyAt = notifyEndAt;
        } else {
            // 翌日の同時刻を返却
            notifyAt.add(Calendar.HOUR, 24);
        }

        return notifyAt;
    }


    /**
     * 現在時刻のセット(テスト用)
     * @param date
     */
    @Deprecated
    public static void setTestCurrentDate(final Calendar date) {
        testCurrentDate = date;
    }

    public static String getNotificationMessage(final Context context) {
        String notificationMessage = "";

        // 通知時間設定を取得
        String notificatinTimeSetting = new SettingUtils(context).getString("CLACON_NOTIFY_AT", "2");

        // Any value without a list, including "0", gets null here and yields an empty message.
        List<String> messageList = claconMessageMap.get(notificatinTimeSetting);

        if (messageList == null) {
            notificationMessage = "";
        } else {
            // Math.random is in [0, 1), so with three entries the index is 0 to 2; for example 0.7
            // × 3 = 2.1 truncates to 2.
            int intMessageIndex = (int)(messageList.size() * Math.random());
            notificationMessage = messageList.get(intMessageIndex);
        }

        return notificationMessage;

    }

}
