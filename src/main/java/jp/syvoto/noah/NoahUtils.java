/*
 * Shared wrapper around the Noah SDK that registers itself for all six Noah listener types it
 * implements, connects with the build's app ID and key, and reacts to callback codes. A successful
 * connect enables banners, commits, sets the GUID, opens a pending offer wall and requests any
 * rewards. Failure callbacks from connect, GUID and commit share one retry counter, which a fresh
 * connect or a success resets to 3. Banner and reward views go into containers that are created
 * lazily inside the parent FrameLayout given to initialize.
 */
package jp.syvoto.noah;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.noahapps.sdk.Noah;
import jp.syvoto.legion.BuildConfig;

/**
 * Noahショートカット
 */
public class NoahUtils implements Noah.OnBannerListener, Noah.OnBannerViewListener, Noah.OnCommittedListener,
        Noah.OnConnectedListener, Noah.OnRewardViewListener, Noah.OnGUIDListener {

    /**
     * Created eagerly at class load, so get always returns this one object.
     */
    private static NoahUtils instance = new NoahUtils();
    private Context context;
    private FrameLayout parentView;
    private String guid;

    /**
     * Shared by onConnect, onGUID and onCommit. Each failure decrements the count before testing
     * it, so a count of 3 allows two retries (3 to 2, then 2 to 1) and stops at 0.
     */
    private int retry_remain = 0;

    /**
     * Set by showOffer and consumed by the next successful connect callback.
     */
    private boolean showOfferOnConnect = false;

    private boolean isShowBanner = false;
    /**
     * Becomes true on the first successful connect. Until then showBanner and closeBanner do
     * nothing.
     */
    private boolean isShowBannerOk = false;


    private ViewGroup mBannerLayout = null;
    private ViewGroup mRewardLayout = null;

    private boolean mTouchEnable = false;

    public static NoahUtils get(){
        return instance;
    }

    //インスタンスはシングルトンとして１つのみ生成可
    private NoahUtils(){ }

    //インスタンス初期化
    public void initialize(Context context, FrameLayout parent, String guid)
    {
        // Must be called before connect, which passes this context to Noah. The listeners are
        // registered again on each call.
        this.context = context;
        this.parentView = parent;
        this.guid = guid;
        Noah.setOnBannerListener(this);
        Noah.setOnBannerViewListener(this);
        Noah.setOnCommittedListener(this);
        Noah.setOnConnectedListener(this);
        Noah.setOnRewardViewListener(this);
        Noah.setOnGUIDListener(this);
    }

    public void finalize(){
        // Dropping the container references makes the next banner or reward build fresh containers
        // in the parent.
        mBannerLayout = null;
        mRewardLayout = null;
        context = null;
    }
    //リトライ定数セット
    private void resetRetry(){
        this.retry_remain = 3;
    }

    /**
     * 接続済かどうか
     */
    public boolean isConnecting(){
        return Noah.isConnect();
    }

    /**
     * 接続実行
     */
    public void connect(){
        connect(true);
    }
    /**
     * Passing false keeps the remaining retry count, so retries started from callbacks cannot
     * refill it.
     */
    private void connect(boolean reset_retry){
        if(reset_retry){
            resetRetry();
        }
        //Noah接続コード
        Noah.setDebugMode(BuildConfig.NOAH_DEBUG_MODE);
        Noah.connect(context, BuildConfig.NOAH_APP_ID, BuildConfig.NOAH_SECRET_KEY, 0, "YOUR_NOAH_OFFER_ID");
    }

    //接続結果処理
    public void onConnect(int connect_state){
        try{

            // Any code other than 900 and 901 is ignored.
            if(connect_state == 901) {
                if(--this.retry_remain > 0) {
                    connect(false);
                }
            }
            else if(connect_state == 900){
                this.isShowBannerOk = true;
                resetRetry();

                Noah.commit("YOUR_NOAH_OFFER_ID");
                Noah.setGUID(guid);

                // An offer wall requested before the connection finished opens here, and only
                // once.
                if(showOfferOnConnect){
                    showOfferOnConnect = false;
                    Noah.startOfferActivity(guid, 5);
                }

                int reward_count = Noah.getRewardNum();
                // Reward display runs only when Noah reports at least one pending reward.
                if(reward_count > 0){
                    Noah.setRewardEffect(400);
                    Noah.getRewardView();
                }

                if(isShowBanner){
                    isShowBanner = false;
                    showBanner();
                }
            }
        } catch (Exception e) {
            // An exception anywhere above reconnects and leaves the retry count as it is.
            connect(false);
        }
    }

    //報酬発生（複数の場合あり）
    public void onRewardView(int code, View v){
        if(code == 900){
            // The bottom-left container is added to the parent once and reused for later rewards.
            if(mRewardLayout == null){
                FrameLayout.LayoutParams rewardParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rewardParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                mRewardLayout = new RelativeLayout(context);
                parentView.addView(mRewardLayout, rewardParams);
            }

            //届いたバナーコードから生成
            FrameLayout.LayoutParams rwParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Clearing first leaves only the newest reward view on screen.
            mRewardLayout.removeAllViews();

            mRewardLayout.addView(v, rwParams);
        }

    }

    public void onBannerView(int code, View v){
    }

    public void onGUID(int code){
        // Code 901 resends the GUID and 800 reconnects, and both draw on the shared retry counter.
        if(code == 901){
            if(--this.retry_remain > 0) {
                Noah.setGUID(guid);
            }
        }
        else if(code == 800){
            if(--this.retry_remain > 0) {
                connect(false);
            }
        }
    }

    public void onCommit(int reason, String config){
        // Uses the same scheme as onGUID, resending the config string that came with the callback.
        if(reason == 901){
            if(--this.retry_remain > 0) {
                Noah.commit(config);
            }
        }
        else if(reason == 800){
            if(--this.retry_remain > 0) {
                connect(false);
            }
        }
    }

    public void showOffer(){
        // Sets the flag before connecting so that onConnect can open the offer wall. Connect also
        // resets the retry count.
        this.showOfferOnConnect = true;
        connect();
    }

    public boolean getOfferFlag(){
        return Noah.getOfferFlag();
    }

    public void showBanner(){
        //バナー表示命令
        if(isShowBannerOk) {
            Noah.setBannerEffect(400);

            //取得したバナーをUIに反映させる
            View banner = Noah.getBanner(102);

            if(banner!=null){
                // On first use, builds a full-size RelativeLayout in the parent holding a
                // LinearLayout pinned top-centre. Later calls reuse that LinearLayout.
                if(mBannerLayout == null){
                    FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    RelativeLayout layout = new RelativeLayout(context);
                    parentView.addView(layout, bannerParams);

                    // 上部中央に配置するバナー用レイアウト
                    mBannerLayout = new LinearLayout(context);
                    RelativeLayout.LayoutParams rel_params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    rel_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rel_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mBannerLayout.setLayoutParams(rel_params);

                    layout.addView(mBannerLayout);

                }

                // Replaces any previous banner with the new one.
                mBannerLayout.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                banner.setLayoutParams(params);
                mBannerLayout.addView(banner);
            }
        }
    }

    public void closeBanner(){
        if(isShowBannerOk)
            Noah.closeBanner();
    }

    public void onPause(){
        Noah.onPause();
    }

    /**
     * Code 901 retries the banner and 800 reconnects; neither one uses up a retry.
     */
    public void onBanner(int commitState){
        if(commitState == 901){
            //バナー再表示処理
            showBanner();
        }
        else if(commitState == 800){
            //再接続処理
            connect(false);
        }
    }

    public String getLastErrorMessage(){
        return Noah.getLastErrorMessage();
    }
}
