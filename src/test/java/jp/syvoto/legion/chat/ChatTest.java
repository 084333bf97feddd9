/*
 * Drives the chat UI of AppActivity on a 1920x1200 dp landscape screen. The game opens the chat
 * and feeds it data through ChatViewBridge.setChatData, and the tests tap views and check both
 * what they show and which calls reach NativeGame.calls. Every test starts from open(), which
 * launches the activity, creates the loading view, and closes then reopens the chat so that no
 * state from another test remains. The helpers follow each step with Launch.idle so posted UI work
 * has run before the assertions.
 */
package jp.syvoto.legion.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;

import jp.syvoto.AppActivity;
import jp.syvoto.Launch;
import jp.syvoto.legion.R;
import jp.syvoto.web.LoadingViewHelper;
import jp.syvoto.web.WebViewHelper;
import mygame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1200dp-land-mdpi")
public class ChatTest {

    private AppActivity activity;

    @Before
    public void open() {
        activity = Launch.launch();
        // isLoadingVisible is asserted right after the chat opens, so the loading view is created
        // first.
        LoadingViewHelper.create(1920, 1200, 144, "circle");
        reopen();
    }

    /** The game closes the chat (it may be left open by another test) and opens it. */
    private void reopen() {
        AppActivity.chatClose();
        AppActivity.chatOpen();
        Launch.idle();
        // Clearing after the open leaves only the calls made by the test itself in the list.
        NativeGame.calls.clear();
    }

    /**
     * Chat id 9 backs the clan chat switch (gotoClanChatBtn asks for chat 9). Chat id 991 decides
     * whether tabBtn9 is visible.
     */
    private static String use(boolean clan, boolean helper) {
        return "{\"chat_use_info_list\":[{\"chat_id\":9,\"is_use\":" + clan
                + "},{\"chat_id\":991,\"is_use\":" + helper + "}]}";
    }

    /**
     * "closed now" is the text the write button shows when sending is off. 20 is the length limit
     * shown in the counter, as in "4/20".
     */
    private static void data(String use, int chatId, boolean send, int wait, boolean recovery) {
        ChatViewBridge.setChatData(use, chatId, send, "closed now", wait, 20, recovery);
        Launch.idle();
    }

    private View v(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        v(id).performClick();
        Launch.idle();
    }

    private static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void openShowsDataAndBackKeyCloses() {
        View base = (View) v(R.id.chatCloseBtn).getParent().getParent();
        FrameLayout chat = (FrameLayout) base.getParent();
        FrameLayout.LayoutParams area = (FrameLayout.LayoutParams) chat.getLayoutParams();
        // The chat area is 1920 by 1080 and centred in the 1200-high window. The base panel is
        // 1086 times 1.5, which rounds to 1629.
        assertEquals(1920, area.width);
        assertEquals(1080, area.height);
        assertEquals(Gravity.CENTER, area.gravity);
        assertEquals(Math.round(1086 * 1.5f), base.getLayoutParams().width);
        assertTrue(chat.getChildAt(1) instanceof TabView);
        assertFalse(v(R.id.commentEdit).isShown());
        assertTrue(ChatViewBridge.isStart());
        assertTrue(ChatViewBridge.isLoadingVisible());

        // Chat id 3 disables tabBtn1 as the current tab, and tabBtn2 pairs with id 4 in the same
        // way. With helper off, tabBtn9 is GONE; with clan on, only the button leading to the clan
        // chat is shown.
        data(use(true, false), 3, true, 0, false);
        assertFalse(v(R.id.tabBtn1).isEnabled());
        assertTrue(v(R.id.tabBtn0).isEnabled());
        assertTrue(v(R.id.tabBtn0).isShown());
        assertFalse(v(R.id.tabBtn6).isShown());
        assertEquals(View.GONE, v(R.id.tabBtn9).getVisibility());
        assertTrue(v(R.id.gotoClanChatBtn).isShown());
        assertFalse(v(R.id.gotoNormalChatBtn).isShown());
        assertFalse(ChatViewBridge.isLoadingVisible());

        WebViewHelper.create(1920, 1200);
        WebViewHelper.setVisible(true);
        Launch.idle();
        // The back key closes the chat even while a web view is showing. It reports chatClose to
        // the game and detaches the chat layout from its parent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Launch.idle();
        assertFalse(ChatViewBridge.isStart());
        assertNull(chat.getParent());
        assertTrue(NativeGame.calls.contains("chatClose()"));
    }

    @Test
    public void tabsAndSwitchAskTheGame() {
        data(use(true, true), 8, true, 0, false);
        assertEquals(View.VISIBLE, v(R.id.tabBtn9).getVisibility());
        // A tab tap plays the select sound, asks the game for that tab's chat id with -1, and
        // shows loading until data arrives.
        tap(R.id.tabBtn2);
        assertEquals("[sePlay(select), getChatInfo(4, -1)]", NativeGame.calls.toString());
        assertTrue(ChatViewBridge.isLoadingVisible());
        data(use(true, true), 4, true, 0, false);
        assertFalse(v(R.id.tabBtn2).isEnabled());
        assertTrue(v(R.id.tabBtn0).isEnabled());

        NativeGame.calls.clear();
        tap(R.id.gotoClanChatBtn);
        assertEquals("[sePlay(select), getChatInfo(9, -1)]", NativeGame.calls.toString());
        data(use(true, true), 9, true, 0, false);
        assertTrue(v(R.id.tabBtn6).isShown());
        assertFalse(v(R.id.tabBtn0).isShown());
        assertTrue(v(R.id.gotoNormalChatBtn).isShown());
        assertFalse(v(R.id.gotoClanChatBtn).isShown());

        // A close ordered by the game does not send chatClose back. The back key and the close
        // button do send it.
        AppActivity.chatClose();
        Launch.idle();
        assertFalse(ChatViewBridge.isStart());
        assertFalse(NativeGame.calls.contains("chatClose()"));
        reopen();
        // With the clan chat off, neither switch button shows and tabBtn6 has no tag.
        data(use(false, true), 8, true, 0, false);
        assertNull(v(R.id.tabBtn6).getTag());
        assertFalse(v(R.id.gotoClanChatBtn).isShown());
        assertFalse(v(R.id.gotoNormalChatBtn).isShown());
    }

    @Test
    public void writeSendsEscapedTextOrShowsWhy() {
        // When send is false, the write button shows the closed text in a dialog instead of
        // opening the input.
        data(use(true, false), 8, false, 0, true);
        tap(R.id.writeBtn);
        assertEquals("closed now", dialogText());
        assertFalse(v(R.id.commentEdit).isShown());

        data(use(true, false), 8, true, 0, true);
        tap(R.id.writeBtn);
        assertTrue(v(R.id.commentEdit).isShown());
        int[] field = new int[2], send = new int[2];
        v(R.id.commentEdit).getLocationInWindow(field);
        v(R.id.commentSendBtn).getLocationInWindow(send);
        // The input field's right edge must lie left of the send button.
        assertTrue(field[0] + v(R.id.commentEdit).getWidth() < send[0]);
        tap(R.id.commentSendBtn);
        // Empty input is refused with a dialog, and nothing is sent to the game.
        assertEquals("一文字以上入力してください", dialogText());
        assertFalse(NativeGame.calls.toString().contains("sendChatComment"));

        ((EditText) v(R.id.commentEdit)).setText("a\"b\\");
        // The counter shows the typed length over the limit: a"b\ is four characters.
        assertEquals("4/20", ((TextView) v(R.id.textCount)).getText().toString());
        NativeGame.calls.clear();
        tap(R.id.commentSendBtn);
        // Each quote and backslash reaches the game escaped with a backslash. A normal send passes
        // an empty second argument and false.
        assertEquals("[sePlay(decide), sendChatComment(a\\\"b\\\\, , false)]", NativeGame.calls.toString());

        NativeGame.calls.clear();
        // The repair button sends the same text with true as the last argument, but only after the
        // confirmation dialog's positive button.
        tap(R.id.sendRepairBtn);
        Launch.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[sePlay(decide), sendChatComment(a\\\"b\\\\, , true)]", NativeGame.calls.toString());
    }

    @Test
    public void reloadWaitsBeforeItCanBeUsedAgain() {
        // Reload asks for chat 0. With a wait of 3, the button stays disabled for about three
        // seconds: still off after 2800 ms of looper time and on again after 3200 ms.
        data(use(true, false), 8, true, 3, false);
        tap(R.id.reloadBtn);
        assertTrue(NativeGame.calls.contains("getChatInfo(0, -1)"));
        data(use(true, false), 8, true, 3, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        assertFalse(v(R.id.reloadBtn).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(v(R.id.reloadBtn).isEnabled());
    }

    private static void user(int id, String knightsUrl) {
        ChatViewBridge.showUserInfo("{\"user_id\":" + id + ",\"user_name\":\"Bob" + id
                + "\",\"user_rank\":12,\"profile_url\":\"http://p/\",\"knights_url\":\"" + knightsUrl
                + "\",\"knights_name\":\"K\",\"knights_party_rank\":1,\"quest_party_rank\":2,"
                + "\"battle_num\":12,\"win_num\":7,\"gvg_score\":5,\"last_login\":\"now\",\"knights_officer\":1}");
        Launch.idle();
    }

    @Test
    public void userPopupBlocksAndCloseRemovesEveryView() {
        data(use(true, false), 8, true, 0, false);
        // When two profiles are shown in a row, the popup holds the later one.
        user(70, "http://k/");
        user(77, "http://k/");
        assertEquals("rank:12", ((TextView) v(R.id.rank)).getText().toString());
        assertEquals("Bob77", ((TextView) v(R.id.userName)).getText().toString());
        // The text is formatted from the JSON; for example, battle_num 12 and win_num 7 give
        // 12戦7勝.
        assertEquals("12戦7勝", ((TextView) v(R.id.battleHistory)).getText().toString());
        assertTrue(v(R.id.clanNameLinkIcon).isShown());

        // Block replaces the profile with a confirmation naming the user. Yes then sends userBlock
        // with the id and removes the popup.
        tap(R.id.blockBtn);
        assertFalse(v(R.id.userName).isShown());
        assertTrue(((TextView) v(R.id.popupMessage)).getText().toString().contains("Bob77"));
        NativeGame.calls.clear();
        tap(R.id.yesBtn);
        assertEquals("[sePlay(decide), userBlock(77)]", NativeGame.calls.toString());
        assertNull(v(R.id.yesBtn));

        // An empty knights_url hides the link icon, and tapping the clan name then calls nothing.
        user(78, "");
        assertFalse(v(R.id.clanNameLinkIcon).isShown());
        NativeGame.calls.clear();
        tap(R.id.clanName);
        assertTrue(NativeGame.calls.isEmpty());

        FrameLayout chat = (FrameLayout) v(R.id.chatCloseBtn).getParent().getParent().getParent();
        // The close button empties and detaches the chat layout, then reports the cancel sound and
        // chatClose.
        tap(R.id.chatCloseBtn);
        assertEquals(0, chat.getChildCount());
        assertNull(chat.getParent());
        assertEquals("[sePlay(cancel), chatClose()]", NativeGame.calls.toString());
    }
}
