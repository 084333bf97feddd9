/*
 * Builds the popup shown when a chat entry is tapped: it inflates the user-info layout into
 * itself, loads button and icon bitmaps through ImgControl, wires the close, block, detail and
 * clan-name taps to ChatViewBridge, then fills the text views from a JSON string. setData can be
 * called again to show another user. It overwrites mUserId and the two URLs, which the tap
 * listeners read only when they fire. deleteView drops the view references, after which setData
 * can no longer fill the popup.
 */
package jp.syvoto.legion.chat;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import jp.syvoto.legion.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *UserInfoView
 * チャットタップ時のポップアップ部分に関する処理を行う
 *
 */
public class UserInfoView extends FrameLayout implements ViewInterface{

    //現在ユーザーステータスが表示されているユーザーID保持用
    int mUserId;

    //Viewのベース部分
    View baseView;

    //下記各ポップアップ内テキスト用フィールド変数
    TextView rank;
    TextView userName;
    Button clanName;
    ImageView clanNameLinkIcon;
    TextView clanPartyRank;
    TextView questPartyRank;
    TextView battleHistory;
    TextView battleScore;
    TextView login;
    ImageView guildImg;

    /**
     * Read by the detail button's listener at tap time, so it follows the latest setData call.
     */
    String profile_url;
    /**
     * An empty or null value disables the clan-name tap and hides the link icon and guild image.
     */
    String knights_url;

    /**
     * コンストラクタ
     *
     * 各種UIボタンタップ時動作のOnClickListenr設定、
     * および状態変数/UI要素の初期化
     *
     * @param ac        Activity
     * @param json      UserInfoViewデータ文字列
     */
    public UserInfoView (Activity ac, String json) {
        super(ac);
        // Kept so the anonymous listeners below can hide the popup, since inside them this is the
        // listener.
        final UserInfoView userInfoView = this;

        ImgControl ui = ImgControl.getInstance();

        baseView = LayoutInflater
                .from(ac)
                .inflate(R.layout.userinfolayout, this);


        //閉じるボタンの設定、および押下時に該当レイアウトが非表示になる設定
        ImageButton closeBtn = (ImageButton)baseView.findViewById(R.id.closeStampBtn);
        // A failed bitmap load is ignored, so the button is still wired even without its image.
        try {
            closeBtn.setImageBitmap(ui.getBitmap("chat_ui_btn01.png"));
        } catch(IOException e) {
        }
        closeBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                ChatViewBridge.sePlay("cancel");
                // Only hides the popup; it stays in the view tree and can be reused.
                userInfoView.setVisibility(GONE);
            }
        });

        //ブロックボタンの設定
        ImageButton blockBtn = (ImageButton)baseView.findViewById(R.id.blockBtn);
        try {
            blockBtn.setImageBitmap(ui.getBitmap("chat_ui_btn23.png"));
        } catch(IOException e) {
        }
        blockBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                ChatViewBridge.sePlay("decide");
                // Passes the ID and the name as shown at the moment of the tap, then hides the
                // popup.
                ChatViewBridge.showUserBlockConf(mUserId, userName.getText().toString());
                userInfoView.setVisibility(GONE);
            }
        });

        //詳細を見るボタンの設定
        ImageButton showDetailBtn = (ImageButton)baseView.findViewById(R.id.showDetailBtn);
        try {
            showDetailBtn.setImageBitmap(ui.getBitmap("chat_ui_btn13.png"));
        } catch(IOException e) {
        }
        showDetailBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                ChatViewBridge.sePlay("decide");
                // profile_url stays null until setData has parsed it.
                ChatViewBridge.webLink(profile_url);
            }
        });

        //各レイアウト要素のアサイン
        rank = (TextView) baseView.findViewById(R.id.rank);
        userName = (TextView) baseView.findViewById(R.id.userName);
        clanName = (Button) baseView.findViewById(R.id.clanName);
        clanNameLinkIcon = (ImageView) baseView.findViewById(R.id.clanNameLinkIcon);
        clanPartyRank = (TextView) baseView.findViewById(R.id.clanParyRank);
        questPartyRank = (TextView) baseView.findViewById(R.id.questPartyRank);
        // The three title views are only held locally; nothing below changes them.
        TextView battleHistoryTitle = (TextView) baseView.findViewById(R.id.battleHistoryTitle);
        battleHistory = (TextView) baseView.findViewById(R.id.battleHistory);
        TextView battleScoreTitle = (TextView) baseView.findViewById(R.id.battleScoreTitle);
        battleScore = (TextView) baseView.findViewById(R.id.battleScore);
        TextView loginTitle = (TextView) baseView.findViewById(R.id.loginTitle);
        login = (TextView) baseView.findViewById(R.id.login);
        guildImg = (ImageView) baseView.findViewById(R.id.guildImg);

        try {
            clanNameLinkIcon.setImageBitmap(ui.getBitmap("chat_ui_btn00.png"));
        } catch(IOException e) {
        }

        //クランタイトルテキスト、クランネームボタン用タップ時イベント
        clanName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty or null clan URL the tap does nothing, with no sound and no link.
                if(knights_url != null && knights_url.length() != 0){
                    ChatViewBridge.sePlay("decide");
                    ChatViewBridge.webLink(knights_url);
                }
            }
        });

        // Must run after the views above are assigned, because setData writes into them.
        setData(json);
    }

    /**
     * 所属クラスインスタンス生成後、ポップアップの内容をセットする
     *
     * @param json      チャットユーザのデータ, JSON文字列
     */
    public void setData(String json){
        ImgControl ui = ImgControl.getInstance();

        // Strips newlines, tabs and carriage returns everywhere, including inside string values,
        // before parsing.
        json = json.replaceAll("\n|\t|\r", "");

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
        } catch(JSONException e){
            // On unparsable JSON the popup keeps whatever the previous call set.
            return;
        }

        // A missing key throws JSONException out of this block, so fields set before it take the
        // new values while later ones keep the old ones.
        try {
            mUserId = jsonObj.getInt("user_id");
            profile_url = jsonObj.get("profile_url").toString();
            knights_url = jsonObj.get("knights_url").toString();
            rank.setText("rank:"+jsonObj.get("user_rank").toString());
            userName.setText(jsonObj.get("user_name").toString());
            clanName.setText("騎士団名:"+jsonObj.get("knights_name").toString()+"　　");
            clanPartyRank.setText("騎士団パーティRank:"+jsonObj.get("knights_party_rank").toString());
            questPartyRank.setText("クエストパーティRank:"+jsonObj.get("quest_party_rank").toString());
            // For example, battle_num 12 and win_num 7 give "12戦7勝".
            battleHistory.setText(jsonObj.get("battle_num").toString()+"戦"+jsonObj.get("win_num").toString()+"勝");
            battleScore.setText(jsonObj.get("gvg_score").toString());
            login.setText(jsonObj.get("last_login").toString());

            // The cast expects the parsed value to be an Integer. The image index is 3 minus this
            // value, so knights_officer 1 gives chat_ui_guild02.png and 0 gives
            // chat_ui_guild03.png.
            int knights_officer = (Integer)jsonObj.get("knights_officer");
            int knights_officer_num = -knights_officer+3;
            String imgName = "package/native/chat/chat_ui_guild0"+String.valueOf(knights_officer_num)+".png";
            try{
                guildImg.setImageBitmap(ui.getAssetImgBitmap(imgName));
            }catch(IOException e){
                Log.i("test","testImgNon");
            }

            //騎士団URLが無い場合は非表示にする
            if(knights_url == null || knights_url.length() == 0){
                clanNameLinkIcon.setVisibility(GONE);
                guildImg.setVisibility(GONE);
            }else{
                clanNameLinkIcon.setVisibility(VISIBLE);
                guildImg.setVisibility(VISIBLE);
            }
        } catch(JSONException e){}
    }

    @Override
    /**
     * 各インスタンス変数へのnullセット（メモリリーク防止）
     *
     */
    public void deleteView (){
        // Only the field references are cleared, while the listeners and the inflated layout
        // remain. A later setData with valid JSON would then fail on the null views.
        Log.i("deleteView", "UserInfoView");
        this.rank = null;
        this.userName = null;
        this.clanName = null;
        this.clanNameLinkIcon = null;
        this.clanPartyRank = null;
        this.questPartyRank = null;
        this.battleHistory = null;
        this.battleScore = null;
        this.login = null;
        this.guildImg = null;
    }
}
