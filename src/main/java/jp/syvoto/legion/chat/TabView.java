/*
 * Builds a vertical strip of chat tabs: ten chat ids, six normal then four clan, map by array
 * position to buttons named tabBtn0 to tabBtn9 in the layout. set() inflates the layout, reads
 * chat_use_info_list into an id-to-flag map, and positions, draws and wires each button. From that
 * map it decides whether the id 9 tab can open and whether the 991 tab shows. The selected tab is
 * disabled, drawn with its selected image and left unshifted, while the others are pushed right by
 * tabBtnStep. btnChange later moves that selection state from mCurrentBtnIndex to the tab of a new
 * chat id, and tapping a tab asks ChatViewBridge for that chat's info.
 */
package jp.syvoto.legion.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.IOException;
import java.util.HashMap;

import jp.syvoto.legion.R;
import jp.syvoto.legion.chat.ChatViewBridge.ChatType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabView extends FrameLayout implements ViewInterface {
	
	Activity activity;
	FrameLayout nomalChatView;
	FrameLayout clanChatView;
	
	/**
	 * Tab counts and pixel heights of the two groups; indices below CHAT_ID_NORMAL_NUM are normal
	 * tabs.
	 */
	int CHAT_ID_NORMAL_NUM = 6;
	int CHAT_ID_CLAN_NUM = 4;
	int NORMAL_TAB_HEIGHT = 109;
	int CLAN_TAB_HEIGHT = 130;
	
	int CHAT_ID_NORMAL_0 = 8;
	int CHAT_ID_NORMAL_1 = 3;
	int CHAT_ID_NORMAL_2 = 4;
	int CHAT_ID_NORMAL_3 = 10;
	int CHAT_ID_NORMAL_4 = 5;
	int CHAT_ID_NORMAL_5 = 6;
	
	int CHAT_ID_CLAN_0 = 9;
	int CHAT_ID_CLAN_1 = 91;
	int CHAT_ID_CLAN_2 = 92;
	int CHAT_ID_CLAN_3 = 991;
	
	/**
	 * Array position is the tab index: position i maps to the view named tabBtn<i> and to the chat
	 * id requested when that tab is tapped.
	 */
	int[] chatIdArray = {
		CHAT_ID_NORMAL_0,
		CHAT_ID_NORMAL_1,
		CHAT_ID_NORMAL_2,
		CHAT_ID_NORMAL_3,
		CHAT_ID_NORMAL_4,
		CHAT_ID_NORMAL_5,
		CHAT_ID_CLAN_0,
		CHAT_ID_CLAN_1,
		CHAT_ID_CLAN_2,
		CHAT_ID_CLAN_3,
	};

	int      mCurrentBtnIndex;
	View     baseView;
	boolean  knightOpenFlag = true;
	boolean  mHelperEnable = false;
	/**
	 * Horizontal shift in pixels for every tab that is not selected.
	 */
	int      tabBtnStep = 18;
	
	TabView(Activity ac){
		super(ac);
		activity = ac;
	}
	
	public void set(String json, int chatId){
		
		// An unknown chat id falls back to index 0.
		mCurrentBtnIndex = getBtnIndex(chatId);
		
		ImgControl ui = ImgControl.getInstance();
		LayoutInflater inflater = LayoutInflater.from(activity);
		baseView = inflater.inflate(R.layout.tablayout, this);

		FrameLayout tabFrame = (FrameLayout)baseView.findViewById(R.id.tabFrame);
		// The frame is sized for the six normal tabs: 109 × 6 = 654 tall.
		tabFrame.setLayoutParams(ui.setFrame( 6,  33,  173,  (NORMAL_TAB_HEIGHT*CHAT_ID_NORMAL_NUM) ));
		
		nomalChatView = (FrameLayout)baseView.findViewById(R.id.normalChat);
		clanChatView = (FrameLayout)baseView.findViewById(R.id.clanChat);
		
        // チャットが使用できるかどうかのjsonを解析
		// jsonから改行を削除
		String newstring = json.replaceAll("\n|\t|\r", "");
		
		HashMap<String, String> userInfoMap = new HashMap<String, String>();
		// A parse error keeps the entries read so far; if none were read, id 9 stays open and 991
		// stays hidden.
		try {
			JSONObject jsonObj = new JSONObject(newstring);
			
			// JSONパース
			JSONArray jsonArray = jsonObj.getJSONArray("chat_use_info_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);					
				// Ids and flags are kept as strings, so the lookups below use "9" and "991" and
				// compare against "false" and "true".
				String key = obj.get("chat_id").toString();
				String value = obj.get("is_use").toString();
				userInfoMap.put(key, value);
			}
		} catch (JSONException e) {}
		
		// 騎士オープン可能かどうか
	    if ("false".equals(userInfoMap.get("9"))) {
	    	// Only an explicit false closes it; a missing entry leaves it open.
	    	knightOpenFlag = false;
	    }

	    // 援軍ヘルパーを使用可能かどうか
	    if ("true".equals(userInfoMap.get("991"))) {
	    	// Only an explicit true enables it.
	    	mHelperEnable = true;
	    }
	    
	    // どのＵＩを表示するか
	    if (ChatViewBridge.getType(chatId) == ChatType.NORMAL_CHAT) {
	    	nomalChatView.setVisibility(View.VISIBLE);
	    } else {
			clanChatView.setVisibility(View.VISIBLE);
	    }
	    
	    // 各タブのボタンを設定する
	    int maxBtnLeng = chatIdArray.length;
	    // When id 9 is closed, only the six normal tabs are set up; clan buttons get no position,
	    // image or listener.
	    if (!knightOpenFlag) {
	    	maxBtnLeng = CHAT_ID_NORMAL_NUM;
	    }

		for( int i = 0 ; i < maxBtnLeng ; i++ ){
			// idからボタンのオブジェクトが取れる
			int    tabId = activity.getResources().getIdentifier("tabBtn"+i, "id", activity.getPackageName());
			ImageButton  tabBtn = (ImageButton)baseView.findViewById(tabId);
		
			if(tabBtn != null){

				// ボタンの位置とサイズ	
				int posY  = NORMAL_TAB_HEIGHT * i;
				if (getTypeByBtnIndex(i) == ChatType.CLAN_CHAT) {
					// Clan tabs restart at the top, e.g. index 7 gives 130 × (7 − 6) = 130.
					posY  = CLAN_TAB_HEIGHT * (i - CHAT_ID_NORMAL_NUM);
		    	}
				int height = NORMAL_TAB_HEIGHT;
				if (getTypeByBtnIndex(i) == ChatType.CLAN_CHAT) {
					height = CLAN_TAB_HEIGHT;
		    	}
				
				tabBtn.setLayoutParams(ui.setFrame( 0,  posY,  173,  height ));
				
				// タグにボタンのインデックスをセット
				tabBtn.setTag(i);
				
				// チャットボタンの画像を切り替え
				String nameNum = String.format("%1$02d", i * 3 + 1);
				// Each tab has image numbers 3i when selected and 3i+1 otherwise; e.g. tab 2 uses
				// chat_ui_tab07.png normally and chat_ui_tab06.png when selected.
				if(mCurrentBtnIndex == i){
					
					nameNum = String.format("%1$02d", i * 3);
					
				}
				String tabImgName = "chat_ui_tab" + nameNum + ".png";
				
				try {tabBtn.setImageBitmap(ui.getBitmap(tabImgName));}
				catch(IOException e){}
				
				// チャットのタイプが現在選択中のものの場合
				if (mCurrentBtnIndex == i) {
					
					// ボタンを無効にして、押せないようにする
					tabBtn.setEnabled(false);
					
				} else {
					
					// ボタン座標を移動
					tabBtn.setTranslationX( tabBtnStep );
					
				}
				
				// 援軍ヘルパーが使用できない場合、ボタンを非表示にする
				if (
					(
						(chatIdArray[i] == CHAT_ID_CLAN_3) 
						&& (!mHelperEnable)
					)
				) {
					// The 991 tab stays hidden unless the JSON enabled it.
					tabBtn.setVisibility(View.GONE);
				}
				
				// ボタンタップ時の処理
				tabBtn.setOnClickListener(new OnClickListener() { 
					@Override public void onClick(View v) {
						
						if(!ChatViewBridge.isLoadingVisible()){	
							
							// タップしたボタンに対応するチャットIDを取得する
							int btnTag = (Integer) v.getTag();
							// The tag set above is the tab index, which is used to look up
							// chatIdArray.
							int chatId = chatIdArray[btnTag];
							
							// もし騎士チャットがオープンできないのなら、何もしない
							if ((!knightOpenFlag && (chatId == CHAT_ID_CLAN_0))) return;
							
							// もし選択したボタンが現在のチャットIDと同じの場合何もしない
							if(btnTag != mCurrentBtnIndex){
								
								ChatViewBridge.sePlay("select");
								// チャットの情報を取得する
								ChatViewBridge.getChatInfo(chatId, -1);
								
							}
						}
					}
				});

			}
		
		}
		
	}
	
	// ボタンを変える場合
	public void btnChange(int chatId){
		
		// Swaps which group is visible, then hands the selected state from mCurrentBtnIndex to the
		// tab for chatId.
		ImgControl ui = ImgControl.getInstance();
		
		// どのＵＩを表示するか
	    if (ChatViewBridge.getType(chatId) == ChatType.NORMAL_CHAT) {
	    	nomalChatView.setVisibility(View.VISIBLE);
			clanChatView.setVisibility(View.GONE);
	    } else {
	    	nomalChatView.setVisibility(View.GONE);
			clanChatView.setVisibility(View.VISIBLE);
	    }
		
		//-------------------------------------
		// 以前のボタンをONにしてチャットボタンの表示を変える
		//-------------------------------------
		
		//以前のボタン取得
		int    prevBtnId = activity.getResources().getIdentifier("tabBtn"+mCurrentBtnIndex, "id", activity.getPackageName());
		// If the previous button is not found, nothing else changes, including mCurrentBtnIndex.
		ImageButton  prevBtn = (ImageButton)baseView.findViewById(prevBtnId);
		
		if(prevBtn != null){

			// ボタンを押せるようにする
			prevBtn.setEnabled(true);
			String prevImgNum = String.format("%1$02d", mCurrentBtnIndex * 3 + 1);
			String prevImgName = "chat_ui_tab" + prevImgNum + ".png";
			try {prevBtn.setImageBitmap(ui.getBitmap(prevImgName));}
			catch(IOException e){}
			
			// ボタン座標を移動する
			prevBtn.setTranslationX( tabBtnStep );
			
			// 新しいボタン（今選んだボタン）を選択状態にする
			int newIndex = getBtnIndex(chatId);
			// An unknown chatId maps to index 0 through getBtnIndex.
			int    currentBtnId = activity.getResources().getIdentifier("tabBtn"+newIndex, "id", activity.getPackageName());
			String currentImgNum = String.format("%1$02d", newIndex * 3);
			String currentImgName = "chat_ui_tab" + currentImgNum + ".png";
			ImageButton currentBtn = (ImageButton)baseView.findViewById(currentBtnId);
			
			if(currentBtn != null){

				// 画像を選択しているものに変える
				try {currentBtn.setImageBitmap(ui.getBitmap(currentImgName));}
				catch(IOException e){}
				
				// ボタンを押せないようにする
				currentBtn.setEnabled(false);

				// ボタン座標をもとの場所に移動にする
				currentBtn.setTranslationX( 0 );
				
				// Updated only when the new button exists, so the next call starts from this
				// button.
				mCurrentBtnIndex = newIndex;
			}
			
		}
		
	}
	
	// チャットIDからボタンのインデックスを取得する
	public int getBtnIndex(int chatId) {
		
		// Linear search over the ten ids; the first match wins.
		for (int i = 0; i < chatIdArray.length; i++) {
			if (chatIdArray[i] == chatId) return i;
		}
		
		// チャットIDが存在しない場合
		return 0;
    	
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}
	
	@Override
	public void deleteView() {
		activity = null;
		// After this, set, btnChange and getBtnIndex can no longer be used.
		chatIdArray = null;
	}

	public ChatType getTypeByBtnIndex(int btnIndex) {
		// Positions 0–5 are normal and 6 and up are clan, matching the order of chatIdArray.
		if (btnIndex < CHAT_ID_NORMAL_NUM) {
			return ChatType.NORMAL_CHAT;
		} else {
			return ChatType.CLAN_CHAT;
		}
	}
}
