/*
 * Chat frame that holds the close, write, stamp, reload and chat-switch buttons, sends every click
 * to the static ChatViewBridge methods and plays a sound first. All of its handlers except the
 * write button do nothing while the bridge reports that loading is visible. setData stores whether
 * posting is allowed, the refusal message and the reload cool-down, and it shows the switch button
 * for the other chat type. setSwitchBtn reads the chat use list and can turn the switch buttons
 * off for good through mClanEnable, which setData also reads. deleteView drops the references this
 * view holds.
 */
package jp.syvoto.legion.chat;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.IOException;
import java.util.HashMap;

import jp.syvoto.legion.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseView extends FrameLayout implements ViewInterface {
	Activity activity;
	View baseView;

	ImgControl ui;

	ImageButton reloadBtn;
	ImageButton gotoClanChatBtn;
	ImageButton gotoNormalChatBtn;

	String mMessage;
	boolean mIsSend;
	/**
	 * Only setSwitchBtn changes this, and it only sets it to false, so once the switch is off,
	 * setData stops changing the switch buttons.
	 */
	boolean mClanEnable = true;
	/**
	 * Reload cool-down in milliseconds, set by setData; until then it is 0, so a reload re-enables
	 * the button almost at once.
	 */
	int mWaitTime;

	BaseView(Activity context) {
		super(context);

		activity = context;
		Log.i("BaseView","BaseView");

		ui = ImgControl.getInstance();

		baseView = LayoutInflater.from(context).inflate(R.layout.baselayout, this);

		// Places the frame through ImgControl.setFrame; posCenter later moves it from x 179 to x
		// 100 with the same size.
		setLayoutParams(ui.setFrame(179,22,1086,680));

		final ImageButton closeBtn = (ImageButton) baseView.findViewById(R.id.chatCloseBtn);
		// If the image cannot be read, the exception is swallowed and the button keeps its layout
		// look.
		try {
			closeBtn.setImageBitmap(ui.getBitmap("chat_ui_btn01.png"));
		} catch (IOException e) {
		}
		Log.i("closeBtn","aiya;a;a");


		final ImageButton writeBtn = (ImageButton) baseView.findViewById(R.id.writeBtn);
		try {
			writeBtn.setImageBitmap(ui.getBitmap("chat_ui_btn06.png"));
		} catch (IOException e) {
		}

		final ImageButton stampBtn = (ImageButton) baseView.findViewById(R.id.stampBtn);
		try {
			stampBtn.setImageBitmap(ui.getBitmap("chat_ui_btn08.png"));
		} catch (IOException e) {
		}

		reloadBtn = (ImageButton) baseView.findViewById(R.id.reloadBtn);
		try {
			reloadBtn.setImageBitmap(ui.getBitmap("chat_ui_btn03.png"));
		} catch (IOException e) {
		}

		gotoClanChatBtn = (ImageButton) baseView.findViewById(R.id.gotoClanChatBtn);
		try {
			gotoClanChatBtn.setImageBitmap(ui.getBitmap("chat_ui_btn19.png"));
		} catch (IOException e) {
		}

		gotoNormalChatBtn = (ImageButton) baseView.findViewById(R.id.gotoNormalChatBtn);
		try {
			gotoNormalChatBtn.setImageBitmap(ui.getBitmap("chat_ui_btn21.png"));
		} catch (IOException e) {
		}

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ChatViewBridge.isLoadingVisible()) {
					ChatViewBridge.sePlay("cancel");
					ChatViewBridge.chatClose();
				}
			}
		});

		// Unlike the other buttons, this handler does not check the loading state.
		writeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatViewBridge.sePlay("select");
				// mIsSend is false until setData runs, so before that a tap only shows the popup
				// with mMessage.
				if (mIsSend) {
					ChatViewBridge.addFormView();
				} else {
					ChatViewBridge.showPopup("書き込み不可", mMessage, -1, false);
				}
			}
		});

		stampBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ChatViewBridge.isLoadingVisible()) {
					ChatViewBridge.sePlay("select");
					if (mIsSend) {
						ChatViewBridge.getStampInfo();
					} else {
						ChatViewBridge.showPopup("書き込み不可", mMessage, -1, false);
					}
				}
			}
		});

		reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ChatViewBridge.isLoadingVisible()) {
					ChatViewBridge.sePlay("select");
					ChatViewBridge.getChatInfo(0, -1);
					// Disables the button and swaps in the greyed image, then reloadBtnActive
					// restores it after mWaitTime; for example, waitTime 3 in setData gives 3000
					// ms.
					reloadBtn.setEnabled(false);
					try {
						reloadBtn.setImageBitmap(ui.getBitmap("chat_ui_btn05.png"));
					} catch (IOException e) {
					}
					new Handler().postDelayed(reloadBtnActive, mWaitTime);
				}
			}
		});

		gotoClanChatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ChatViewBridge.isLoadingVisible()) {
					ChatViewBridge.sePlay("select");
					ChatViewBridge.gotoClanChat();
				}
			}
		});

		gotoNormalChatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ChatViewBridge.isLoadingVisible()) {
					ChatViewBridge.sePlay("select");
					ChatViewBridge.gotoNormalChat();
				}
			}
		});
	}

	/**
	 * The null check makes a delayed run do nothing if deleteView has cleared reloadBtn before the
	 * delay ran out.
	 */
	private final Runnable reloadBtnActive = new Runnable() {
		public void run() {
			if (reloadBtn != null) {
				reloadBtn.setEnabled(true);
				try {
					reloadBtn.setImageBitmap(ui.getBitmap("chat_ui_btn03.png"));
				} catch (IOException e) {
				}
			}
		}
	};

	public void posCenter() {
		setLayoutParams(ImgControl.getInstance().setFrame(100, 22, 1086, 680));
	}

	public void setData(boolean is_send, String unsendableMessage, int waitTime, int chatId) {
		mMessage = unsendableMessage;
		mIsSend = is_send;

		// 待機時間設定
		mWaitTime = waitTime*1000;

		// Shows only the button that leads to the other chat type and hides the one for the
		// current type.
		if(mClanEnable) {
			if(ChatViewBridge.getType(chatId) == ChatViewBridge.ChatType.NORMAL_CHAT){
				gotoNormalChatBtn.setVisibility(View.GONE);
				gotoClanChatBtn.setVisibility(View.VISIBLE);
			} else {
				gotoNormalChatBtn.setVisibility(View.VISIBLE);
				gotoClanChatBtn.setVisibility(View.GONE);
			}
		}
	}

	/** クランボタン表示制御 */
	public void setSwitchBtn(String json, int chatId) {
		// Removes newlines, tabs and carriage returns before parsing.
		String newstring = json.replaceAll("\n|\t|\r", "");
		HashMap<String, String> userInfoMap = new HashMap<String, String>();
		// A JSON error is swallowed, and the map keeps any entries read before the error.
		try {
			JSONObject temp = new JSONObject(newstring);
			JSONArray jsonArray = temp.getJSONArray("chat_use_info_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String key = obj.get("chat_id").toString();
				String value = obj.get("is_use").toString();
				userInfoMap.put(key, value);
			}
		} catch (JSONException e) {
		}
		// Only an entry for chat id "9" whose is_use is "false" turns the switch off; a missing
		// entry leaves it on.
		if ("false".equals(userInfoMap.get("9"))) {
			mClanEnable = false;
		}

		// This branch only shows a button and hides neither, unlike setData.
		if (mClanEnable) {
			if(ChatViewBridge.getType(chatId) == ChatViewBridge.ChatType.NORMAL_CHAT){
				gotoClanChatBtn.setVisibility(View.VISIBLE);
			} else {
				gotoNormalChatBtn.setVisibility(View.VISIBLE);
			}
		} else {
			gotoNormalChatBtn.setVisibility(View.GONE);
			gotoClanChatBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the fields but does not remove the click listeners.
	 */
	public void deleteView() {
		Log.i("deleteView","BaseView");
		activity = null;
		baseView = null;
		ui = null;
		reloadBtn = null;
		mMessage = null;
	}
}
