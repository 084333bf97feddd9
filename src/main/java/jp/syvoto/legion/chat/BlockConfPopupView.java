/*
 * Confirmation popup for blocking one chat user: it inflates its layout, writes the user's name
 * into the message and wires three buttons. Close and no only play the cancel sound and remove the
 * popup. Yes passes the stored user id to ChatViewBridge.userBlock and then removes the popup.
 * Each handler casts getParent to ViewGroup, so the popup must be attached to a parent before it
 * is tapped.
 */
package jp.syvoto.legion.chat;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;

import jp.syvoto.legion.R;

public class BlockConfPopupView extends FrameLayout implements ViewInterface {

	String mBlockUserName;
	int mBlockUserId;
	String mPopupMessage;

	View baseView;

	public BlockConfPopupView(Activity context, int userId, String userName) {
		super(context);

		mBlockUserId = userId;
		mBlockUserName = userName;

		baseView = LayoutInflater.from(context).inflate(R.layout.blockconflayout, this);

	    // Runs after the inflate, because viewInit looks up its views in baseView.
	    viewInit();
	}

	public void viewInit() {
		ImgControl ui = ImgControl.getInstance();

		TextView titleMessage = (TextView)baseView.findViewById(R.id.popupTitle);
		titleMessage.setText("ブロック確認");

		TextView popupMessage = (TextView)baseView.findViewById(R.id.popupMessage);
		// The name is concatenated as it is, so a null name shows as "null".
		popupMessage.setText("【"+mBlockUserName+"】の掲示板での\n書き込みブロックします。\nブロックすると、該当ユーザーの掲示板の\n書き込みが非表示となります。");

		final ImageButton closeBtn = (ImageButton) baseView.findViewById(R.id.popupCloseBtn);
		try {
			closeBtn.setImageBitmap(ui.getBitmap("chat_ui_btn01.png"));
		} catch (IOException e) {
		}

		final ImageButton noBtn = (ImageButton) baseView.findViewById(R.id.noBtn);
		try {
			noBtn.setImageBitmap(ui.getBitmap("chat_ui_btn27.png"));
		} catch (IOException e) {
		}

		final ImageButton yesBtn = (ImageButton) baseView.findViewById(R.id.yesBtn);
		try {
			yesBtn.setImageBitmap(ui.getBitmap("chat_ui_btn25.png"));
		} catch (IOException e) {
		}

		// Kept so the anonymous listeners can remove the popup, because inside them this refers to
		// the listener.
		final BlockConfPopupView view = this;

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatViewBridge.sePlay("cancel");
				((ViewGroup) view.getParent()).removeView(view);
			}
		});

		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatViewBridge.sePlay("decide");
				// The block request is sent before the popup detaches itself.
				ChatViewBridge.userBlock(mBlockUserId);
				((ViewGroup) view.getParent()).removeView(view);
			}
		});

		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatViewBridge.sePlay("cancel");
				((ViewGroup)view.getParent()).removeView(view);
			}
		});
	}

	/**
	 * Only logs, because the popup keeps no references that need clearing.
	 */
	public void deleteView() {
		Log.i("deleteView","BlockConfPopupView");
	}
}
