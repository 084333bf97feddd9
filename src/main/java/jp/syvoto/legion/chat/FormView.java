/*
 * A hidden chat input panel: setData sets the length limit and whether the recovery button
 * appears, then show() reveals it, focuses the field and opens the soft keyboard. Both send
 * buttons pass the text through setSendText, which escapes backslashes and double quotes, closes
 * the keyboard and reports empty input. The plain button then sends through ChatViewBridge, while
 * the recovery button first opens a confirmation popup. A text watcher keeps the counter in step
 * with the field, and hide() clears the text so the next show starts from zero.
 */
package jp.syvoto.legion.chat;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;

import jp.syvoto.legion.R;

public class FormView extends FrameLayout implements ViewInterface {
	
	Activity activity;
	EditText  textField;
	ImageButton sendBtn;
	ImageButton sendRepairBtn;
	TextView textCount;
	/**
	 * Set only by setData; until then the counter shows a limit of 0 and no length filter is
	 * installed.
	 */
	int    mTextLimit;

	public FormView(Activity ac){
		super(ac);
		Log.i("FormView", "コンストラクタ");
		activity = ac;
		ImgControl ui = ImgControl.getInstance();
		LayoutInflater inflater = LayoutInflater.from(ac);
		View baseView = inflater.inflate(R.layout.formlayout, this);
		
		// Starts hidden; show() is the only method here that makes the panel visible.
		this.setVisibility(View.GONE);
		
		textCount = (TextView)baseView.findViewById(R.id.textCount);
		textField = (EditText)baseView.findViewById(R.id.commentEdit);
		
		// 閉じるボタン
		ImageButton closeBtn = (ImageButton)baseView.findViewById(R.id.formCloseBtn);
		// A failed image load is ignored, and the button is left without a bitmap.
		try {closeBtn.setImageBitmap(ui.getBitmap("chat_ui_btn01.png"));}
		catch(IOException e){}

		// 送信ボタン
		sendBtn = (ImageButton)baseView.findViewById(R.id.commentSendBtn);
		// This is the same frame setData uses when the recovery button is shown; without it,
		// setData moves this button to y 80.
		sendBtn.setLayoutParams(ui.setFrame(930,  30, 265, 85));		
		try {sendBtn.setImageBitmap(ui.getBitmap("chat_ui_btn10.png"));}
		catch(IOException e){}
		
		// 回復コメントボタン
		sendRepairBtn = (ImageButton)baseView.findViewById(R.id.sendRepairBtn);
		sendRepairBtn.setLayoutParams(ui.setFrame(930,  125, 265, 85));		
		try {sendRepairBtn.setImageBitmap(ui.getBitmap("chat_ui_btn15.png"));}
		catch(IOException e){}
		
		// 各ボタンのクリック処理
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				ChatViewBridge.sePlay("cancel");
				hide();
				InputMethodManager inputMethodManager = 
				        (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(textField.getWindowToken(), 0);
			}
		});
		sendBtn.setOnClickListener(new OnClickListener() { 
			@Override public void onClick(View v) {
				// Clicks are ignored while ChatViewBridge reports the loading indicator as
				// visible.
				if(!ChatViewBridge.isLoadingVisible()){
					ChatViewBridge.sePlay("decide");
					String sendTxt = setSendText();
					// For empty input, setSendText has already shown the error popup, so only
					// non-empty text is sent.
					if (!sendTxt.equals("")) {
						ChatViewBridge.sendChatComment(sendTxt, "", false);
					}
				}
			}
		});

		sendRepairBtn.setOnClickListener(new OnClickListener() { 
			@Override public void onClick(View v) {
				if(!ChatViewBridge.isLoadingVisible()){
					ChatViewBridge.sePlay("decide");
					String sendTxt = setSendText();
					if (!sendTxt.equals("")) {
						// Nothing is sent here; the escaped text goes to the confirmation popup.
						ChatViewBridge.showRecoveryConfPopup("回復確認", 
								"回復コメントを送信します\nよろしいですか？", sendTxt);
					}
				}
			}
		});

		textField.addTextChangedListener(new TextWatcher(){
			@Override public void afterTextChanged(Editable s) {
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the characters now in the field, e.g. 12 typed with a limit of 140 shows
				// "12/140"; the LengthFilter keeps the first number from passing the second.
				String countNum = String.format("%d/%d", textField.length(), mTextLimit);
				textCount.setText(countNum);
			}
		});
		
	}
	
	// 送信するテキストを取得（\ と " をエスケープ）
	public String setSendText(){

		// Backslashes are doubled first, so the backslash added before each quote is not doubled
		// again; e.g. a\"b (a, backslash, quote, b) becomes a\\\"b.
		String sendString = textField.getText().toString().replace("\\", "\\\\").replaceAll("\"",
				"\\\\\"");

		InputMethodManager inputMethodManager = 
		        (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed on every send attempt, even when the text is empty.
		inputMethodManager.hideSoftInputFromWindow(textField.getWindowToken(), 0);

		// An empty field shows an error popup, but the empty string is still returned, so callers
		// must skip sending.
		if (sendString.equals("")) {
			ChatViewBridge.showPopup("エラー", "一文字以上入力してください", -1, false);
		}
		return sendString;
	}
	
	public void setData(int max_send_comment_num, boolean is_recovery_comment){
		
		//テキストの制限数をセット
		mTextLimit = max_send_comment_num;
		// Replaces any earlier filters with a single length limit.
		InputFilter[] inputFilter = { new InputFilter.LengthFilter(max_send_comment_num) };
		textField.setFilters(inputFilter);
		
		// ボタンの配置を変更
		ImgControl ui = ImgControl.getInstance();
		// With recovery on, the two buttons stack at y 30 and y 125; without it, the send button
		// moves to y 80 and the recovery button is removed from the layout.
		if (is_recovery_comment) {
			sendBtn.setLayoutParams(ui.setFrame(930, 30, 265, 85));
			sendRepairBtn.setVisibility(View.VISIBLE);
		} else {
			sendBtn.setLayoutParams(ui.setFrame(930, 80, 265, 85));
			sendRepairBtn.setVisibility(View.GONE);
		}
	}
	
	public void show() {
        this.setVisibility(View.VISIBLE);
        
        // 初期の文字数カウントをセット
		String countNum = String.format("%d/%d", textField.length(), mTextLimit);
		textCount.setText(countNum);
		
        // フォーカスをセット
		textField.requestFocus();
		
		// ソフトキーボードをセット
		InputMethodManager inputMethodManager = 
		        (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(textField, 0);
	}

	public void hide() {
		// Clearing the text fires the watcher, so the counter resets to 0.
		textField.setText("");
		this.setVisibility(View.GONE);
	}
	
	@Override
	public void deleteView() {
		Log.i("deleteView", "FormView");
		// Drops the references to the activity, field and send buttons; after this, methods that
		// use them must not be called.
		activity = null;
		textField = null;
		sendBtn = null;
		sendRepairBtn = null;
	}
}
