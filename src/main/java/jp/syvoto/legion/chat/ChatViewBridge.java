/*
 * Builds the chat screen as child views of a frame laid over the game area of the activity's frame
 * layout, and removes it again on close. The constructor must run first: it stores the layout and
 * activity in static fields that every static method reads. chatOpen adds the views and marks the
 * chat started, and the views then call the static methods from the UI thread. Requests go to
 * native code as runnables on the GL thread. The native side answers through setChatData and
 * showUserInfo, which post back to the UI thread and do nothing once the chat has closed.
 * chatClose or chatCloseFromLegion tears everything down.
 */
package jp.syvoto.legion.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.syvoto.AppActivity;
import jp.syvoto.legion.R;

/**
 * Creates, joins and drives the chat views on the activity's frame. The views call the static
 * methods on the UI thread; requests to the native side go to the GL thread, and the native side
 * hands the chat its data through setChatData and showUserInfo.
 */
public class ChatViewBridge {

	public enum ChatType {
		NORMAL_CHAT,
		CLAN_CHAT,
	}

	// 通常チャット・騎士団チャットの先頭ID
	private static final int FIRST_NORMAL_CHAT_ID = 8;
	/**
	 * gotoNormalChat and gotoClanChat request these ids, each with -1 as the second argument of
	 * getChatInfo.
	 */
	private static final int FIRST_CLAN_CHAT_ID = 9;

	/**
	 * Set only by the constructor; a second construction replaces both values for every static
	 * method.
	 */
	private static AppActivity sAppActivity = null;
	private static FrameLayout sFrameLayout = null;

	// チャットのビューを乗せるフレーム（ゲーム領域）
	private static FrameLayout sChatFrame = null;
	/**
	 * These view fields are null until chatOpen and again after removeViews. getChatInfo,
	 * addFormView, getType and showUserBlockConf use them without checks, so those methods hold
	 * only while the chat is open.
	 */
	private static BaseView sBaseView = null;
	private static TabView sTabView = null;
	private static FormView sFormView = null;
	private static LoadingSurfaceView sLoadingView = null;
	private static UserInfoView sUserInfoView = null;

	/**
	 * sIsStart blocks a second chatOpen and lets the UI-thread runnables drop data that arrives
	 * after close. sIsTabSet marks whether the tabs have been built from JSON yet.
	 */
	private static boolean sIsStart = false;
	private static boolean sIsTabSet = false;

	/**
	 * The layout's context is cast, so it has to be an AppActivity or the cast throws
	 * ClassCastException.
	 */
	public ChatViewBridge(FrameLayout frameLayout) {
		sFrameLayout = frameLayout;
		sAppActivity = (AppActivity) frameLayout.getContext();
	}

	/**
	 * チャット画面を開く. The loading overlay shows until the native side hands the chat its data.
	 */
	public void chatOpen() {
		// An already open chat returns here, so a second call never stacks a second set of views.
		if (sIsStart) {
			return;
		}
		ImgControl ui = ImgControl.getInstance();

		sChatFrame = new FrameLayout(sAppActivity);
		// The frame is sized and centred to ImgControl's 16:9 area, so children added with fill()
		// cover only the game area and not the letterbox.
		sFrameLayout.addView(sChatFrame, ui.getGameArea());

		sBaseView = new BaseView(sAppActivity);
		sChatFrame.addView(sBaseView);

		sTabView = new TabView(sAppActivity);
		sChatFrame.addView(sTabView, fill());

		sFormView = new FormView(sAppActivity);
		sChatFrame.addView(sFormView, fill());

		// Added last, so it draws above the base, tab and form views. setChatData hides it once
		// data arrives.
		sLoadingView = new LoadingSurfaceView(sAppActivity, ui.getScale());
		sChatFrame.addView(sLoadingView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// Cleared on every open, so the first setChatData after reopening rebuilds the tabs from
		// its JSON.
		sIsTabSet = false;
		sIsStart = true;
	}

	public static boolean isStart() {
		return sIsStart;
	}

	public static boolean isLoadingVisible() {
		// False when the chat is closed, because removeViews nulls the view.
		return sLoadingView != null && sLoadingView.getVisibility() == View.VISIBLE;
	}

	/** ユーザー操作で閉じる（ネイティブ側に通知する） */
	public static void chatClose() {
		// The views go first, on the caller's thread. Only this user path tells native code;
		// chatCloseFromLegion skips that because the close came from there.
		removeViews();
		sAppActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeChatClose();
			}
		});
	}

	/** ネイティブ側から閉じる */
	public static void chatCloseFromLegion() {
		removeViews();
	}

	private static void removeViews() {
		if (sChatFrame == null) {
			return;
		}
		// Each child that implements ViewInterface releases its holdings before removal, and other
		// children are just dropped. This covers the user-info view and any block popups added on
		// the fly.
		for (int i = 0; i < sChatFrame.getChildCount(); i++) {
			View view = sChatFrame.getChildAt(i);
			if (view instanceof ViewInterface) {
				((ViewInterface) view).deleteView();
			}
		}
		sChatFrame.removeAllViews();
		// Every reference is nulled and sIsStart is cleared, so the next chatOpen builds fresh
		// views.
		sFrameLayout.removeView(sChatFrame);
		sChatFrame = null;
		sBaseView = null;
		sTabView = null;
		sFormView = null;
		sLoadingView = null;
		sUserInfoView = null;
		sIsStart = false;
	}

	/** TabView's own lists decide: clan chat ids are CLAN_CHAT, every other id NORMAL_CHAT. */
	public static ChatType getType(int chatId) {
		// The chat id is mapped to a button index, and the index to a type; this needs sTabView,
		// so only while open.
		return sTabView.getTypeByBtnIndex(sTabView.getBtnIndex(chatId));
	}

	/**
	 * ネイティブ側からチャットのデータを受け取る.
	 *
	 * @param json              chat_use_info_list を含むJSON
	 * @param chatId            表示中のチャットID
	 * @param isSend            書き込み可能か
	 * @param unsendableMessage 書き込み不可の理由
	 * @param waitTime          再読み込みの待ち時間（秒）
	 * @param maxSendCommentNum 書き込みの最大文字数
	 * @param isRecoveryComment 回復コメントが使えるか
	 */
	public static void setChatData(final String json, final int chatId, final boolean isSend,
			final String unsendableMessage, final int waitTime, final int maxSendCommentNum,
			final boolean isRecoveryComment) {
		// Native code calls this off the UI thread, so the view work is posted; the sIsStart check
		// drops data that arrives after close.
		sAppActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (!sIsStart) {
					return;
				}
				// The first data after an open builds the tabs from the JSON; later data only
				// switches the selected button to chatId.
				if (sIsTabSet) {
					sTabView.btnChange(chatId);
				} else {
					sTabView.set(json, chatId);
					sIsTabSet = true;
				}
				sBaseView.setSwitchBtn(json, chatId);
				sBaseView.setData(isSend, unsendableMessage, waitTime, chatId);
				sFormView.setData(maxSendCommentNum, isRecoveryComment);
				sLoadingView.setVisibility(View.GONE);
			}
		});
	}

	/** ネイティブ側からタップされたコメントのユーザー情報を受け取る */
	public static void showUserInfo(final String json) {
		sAppActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (!sIsStart) {
					return;
				}
				// The first call creates and adds the view. Later calls refill the same view, show
				// it again and raise it above views added since, such as a block popup.
				if (sUserInfoView == null) {
					sUserInfoView = new UserInfoView(sAppActivity, json);
					sChatFrame.addView(sUserInfoView, fill());
				} else {
					sUserInfoView.setData(json);
					sUserInfoView.setVisibility(View.VISIBLE);
					sUserInfoView.bringToFront();
				}
			}
		});
	}

	/** ロード表示をしてチャットの情報を要求する */
	public static void getChatInfo(final int chatId, final int n) {
		// The overlay appears at once on the calling thread, and the request runs on the GL
		// thread. The overlay stays until setChatData hides it.
		sLoadingView.setVisibility(View.VISIBLE);
		sAppActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeGetChatInfo(chatId, n);
			}
		});
	}

	public static void gotoClanChat() {
		getChatInfo(FIRST_CLAN_CHAT_ID, -1);
	}

	public static void gotoNormalChat() {
		getChatInfo(FIRST_NORMAL_CHAT_ID, -1);
	}

	/**
	 * Each of these posts a one-line call to native code on the GL thread, passing the arguments
	 * unchanged.
	 */
	public static void sePlay(final String name) {
		sAppActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeSePlay(name);
			}
		});
	}

	public static void getStampInfo() {
		sAppActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeGetStampInfo();
			}
		});
	}

	public static void sendChatComment(final String text, final String stamp, final boolean isRecovery) {
		sAppActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeSendChatComment(text, stamp, isRecovery);
			}
		});
	}

	public static void userBlock(final int userId) {
		sAppActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeUserBlock(userId);
			}
		});
	}

	public static void webLink(final String url) {
		sAppActivity.runOnGLThread(new Runnable() {
			public void run() {
				nativeWebLink(url);
			}
		});
	}

	/** 書き込みフォームを表示 */
	public static void addFormView() {
		sFormView.show();
		sFormView.bringToFront();
	}

	/** メッセージと閉じるボタンのポップアップ */
	public static void showPopup(String title, String message, int n, boolean flag) {
		// Only an OK button with a null listener is shown, so tapping it just dismisses the
		// dialog.
		new AlertDialog.Builder(sAppActivity, R.style.AppTheme_Dialog)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	/** 回復コメントの確認ポップアップ: はいで回復コメントとして送信 */
	public static void showRecoveryConfPopup(String title, String message, final String text) {
		new AlertDialog.Builder(sAppActivity, R.style.AppTheme_Dialog)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Yes sends the text as a recovery comment with an empty stamp through the
						// GL thread; No only dismisses.
						sendChatComment(text, "", true);
					}
				})
				.setNegativeButton("いいえ", null)
				.show();
	}

	/** ブロック確認ポップアップをチャットの上に表示 */
	public static void showUserBlockConf(int userId, String userName) {
		// Each call adds a new popup on top. It is not kept in a field, and removeViews clears it
		// with the rest.
		sChatFrame.addView(new BlockConfPopupView(sAppActivity, userId, userName), fill());
	}

	/**
	 * A new object each call, since every added view keeps its own layout params.
	 */
	private static FrameLayout.LayoutParams fill() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/*
	** ネイティブ側で実装されるメソッド
	*/
	private static native void nativeChatClose();

	/**
	 * Implemented in native code; in this class they are called only from runnables posted to the
	 * GL thread.
	 */
	private static native void nativeGetChatInfo(int chatId, int n);

	private static native void nativeSePlay(String name);

	private static native void nativeGetStampInfo();

	private static native void nativeSendChatComment(String text, String stamp, boolean isRecovery);

	private static native void nativeUserBlock(int userId);

	private static native void nativeWebLink(String url);
}
