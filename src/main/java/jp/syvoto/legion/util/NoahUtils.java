/*
 * Wraps the Noah SDK in one shared instance that registers itself for each Noah listener it
 * implements, runs the connect and retry cycle, and places banner, reward and widget views
 * supplied by the SDK into a parent ViewGroup. initialize must run first, because it stores the
 * context and parent view and creates the SettingUtils that supplies the game user ID every
 * callback uses. connect starts a session, and onConnect with result 900 then commits, links the
 * GUID, asks for widget status and rewards, and replays any offer or banner request that was
 * flagged before the connection came up. A shared retry_remain counter is decremented by the
 * connect, GUID and commit callbacks, which limits how often they reconnect or resend. It also
 * turns network interface hardware addresses into hex strings.
 */
package jp.syvoto.legion.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.noahapps.sdk.Noah;

public class NoahUtils
	implements
		Noah.OnBannerListener,
		Noah.OnBannerViewListener,
		Noah.OnCommittedListener,
		Noah.OnConnectedListener,
		Noah.OnRewardViewListener,
		Noah.OnGUIDListener,
		Noah.OnWidgetListener,
		Noah.OnWidgetStatusListener
{
	public static NoahUtils get()
	{
		return instance;
	}

	public SettingUtils getSettings()
	{
		return this.settings;
	}

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance,
	 * so get() never returns null.
	 */
	private static NoahUtils instance = new NoahUtils();
	private NoahUtils()
	{
	}

	/**
	 * context and settings stay null until initialize runs, so getGameUserId and any view-building
	 * path fail before then.
	 */
	private Context context = null;
	private SettingUtils settings;

	/**
	 * Shared by onConnect, onGUID and onCommit, which all pre-decrement it before deciding: after
	 * a reset to 3, the first failure leaves 2 and retries, the second leaves 1 and retries, and
	 * the third leaves 0 and stops.
	 */
	private int retry_remain = 0;							//!< 残りコネクトリトライ回数。
	/**
	 * Set by showOffer and consumed by onConnect on result 900, so the offer wall opens only after
	 * a successful connection.
	 */
	private boolean showOfferOnConnect = false;
	/**
	 * Set by showWidget and consumed by onWidgetStatus once a status callback reports the widget
	 * available.
	 */
	private boolean showWidgetOnConnect = false;
	private boolean mWidgetAvailable = false;				// Widget 利用フラグ
	private boolean mWidgetUpdated = false;					// Widget 更新フラグ
	private boolean mIsWidgetOpen = false;					// Widget 開いている
	private ViewGroup parentView;
	private boolean isShowBanner = false;
	/**
	 * Becomes true only in onConnect on result 900; until then showBanner and closeBanner do
	 * nothing.
	 */
	private boolean isShowBannerOk = false;
	/**
	 * Containers are created lazily the first time they are used and then reused;
	 * finalize(Context) drops these references so the next use builds new ones.
	 */
	private ViewGroup mBannerLayout = null;
	private ViewGroup mRewardLayout = null;
	private ViewGroup mWidgetLayout = null;

	/**
	 * 初期化する。
	 * 
	 * @param context コンテキスト
	 * @param parent 各ビューを追加する親ビュー
	 */
	public void initialize(Context context, ViewGroup parent)
	{
		this.context = context;
		this.parentView = parent;
		
		// The settings object is rebuilt on each initialize, so the game user ID is read through
		// whichever context was passed last.
		this.settings = new SettingUtils(context);

		// The listeners are registered after settings exists because the callbacks call
		// getGameUserId.
		Noah.setOnBannerListener(this);
		Noah.setOnBannerViewListener(this);
		Noah.setOnCommittedListener(this);
		Noah.setOnConnectedListener(this);
		Noah.setOnRewardViewListener(this);
		Noah.setOnGUIDListener(this);
		Noah.setOnWidgetListener(this);
		Noah.setOnWidgetStatusListener(this);
	}

	/**
	 * 後始末する
	 * 
	 * @param context コンテキスト
	 */
	public void finalize(Context context)
	{
		// Dropping the references does not remove the old containers from parentView; it only
		// makes showBanner, onRewardView and widgetAddView build new ones on their next call.
		this.mBannerLayout = null;
		this.mRewardLayout = null;
		this.mWidgetLayout = null;
		this.context = context;		
	}

	/**
	 * ゲームユーザIDを取得する。
	 * 
	 * @return ゲームユーザID
	 */
	public String getGameUserId()
	{
		return this.settings.getGameUserId();
	}

	/**
	 * Returns the first non-null MAC from getMacAddress in HashMap iteration order, so with
	 * several interfaces the choice is not fixed. It returns an empty string when enumeration
	 * fails or when no interface has a hardware address.
	 */
	public static String getMacAddressString()
	{
		StringBuilder mStringBuilder = new StringBuilder();
		Map<String, String> macs = getMacAddress();
		
		mStringBuilder.setLength(0);
		if (macs != null)
		{
			for (Map.Entry<String,String> e : macs.entrySet())
			{
				if (e.getValue() != null)
				{
					mStringBuilder.append(e.getValue());
					break;
				}
			}
		}
		
		return mStringBuilder.toString();
	}
	
	/**
	 * MACアドレスを取得する
	 * 
	 * @return MACアドレス
	 */
	public static Map<String, String> getMacAddress()
	{
		// Maps each named interface to its hex MAC, or to null when it reports no hardware
		// address. Any exception during enumeration discards the partial map and returns null
		// rather than an empty map.
		Map<String, String> macs = new HashMap<String, String>();
		try
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for(NetworkInterface intf : interfaces)
			{
				String name = intf.getName();
				if (name != null)
				{
					byte[] raw = intf.getHardwareAddress();
					if (raw != null)
					{
						String mac = getMacString(raw);
						macs.put(name, mac);
					}
					else
					{
						macs.put(name, null);
					}
				}
			}
		}
		catch (Exception e)
		{
			macs = null;
		}
		
		return macs;
	}
	
	private static String getMacString(byte[] raw)
	{
		StringBuilder mStringBuilder = new StringBuilder();

		mStringBuilder.setLength(0);
		for(byte b: raw)
		{
			// Each byte becomes two lowercase hex digits with no separator; for example, bytes
			// 0x0a and 0xff give "0aff".
			mStringBuilder.append(String.format("%02x", b));
		}		
		
		return mStringBuilder.toString();
	}

	/**
	 * コネクトリトライ回数のリセット。 コネクト成功時、明示的なコネクト時に行う。
	 */
	private void resetRetry()
	{
		this.retry_remain = 3;
	}

	// -------------------------------------------------------------------------
	// ここから下に接続関連の関数が続く。
	// -------------------------------------------------------------------------

	/**
	 * 接続状態をチェックする。
	 * 
	 * @return 接続状態ならtrue
	 */
	public boolean isConnecting()
	{
		return Noah.isConnect();
	}

	/**
	 * Noahコネクトする。
	 */
	public void connect()
	{
		connect(true);
	}

	/**
	 * Noahコネクトする。
	 * 
	 * @param reset_retry trueの時、リトライ回数をリセットする。
	 */
	private void connect(boolean reset_retry)
	{
		// The public connect() resets the budget; internal retries pass false, so the count keeps
		// falling and the chain of retries ends.
		if (reset_retry)
		{
			resetRetry();
		}

		Noah.setDebugMode(true);
		Noah.connect(context, "APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER", 0, "OFFER_ID_PLACEHOLDER");
	}

	/**
	 * コネクト処理の結果を受け取る。
	 * 
	 * @param result コネクト処理の結果。
	 */
	@Override
	public void onConnect(int result)
	{
		try
		{
			switch(result)
			{
				// Retries without resetting the budget while the decremented counter stays above
				// zero. Results other than 901 and 900 are ignored.
				case 901:
					if (--retry_remain > 0)
					{
						this.connect(false);
					}
					break;
	
	
				case 900:
					// Opening the banner gate first lets the showBanner call below succeed. The
					// widget status requested here comes back through onWidgetStatus, and the
					// commit and GUID calls report through onCommit and onGUID, which share the
					// budget just reset.
					isShowBannerOk = true;
					Noah.getWidgetStatus();
					resetRetry();
					Noah.commit("OFFER_ID_PLACEHOLDER");
					Noah.setGUID(getGameUserId());
					if (showOfferOnConnect)
					{
						// The flag is cleared before the activity starts so that a later reconnect
						// does not open the offer wall again.
						showOfferOnConnect = false;
						Noah.startOfferActivity(getGameUserId(), 5);
					}
					final int reward_count = Noah.getRewardNum();
					// A reward view is requested only when rewards are pending; the view arrives
					// in onRewardView.
					if (reward_count > 0)
					{
						Noah.setRewardEffect(400);
						Noah.getRewardView();
					}
					if(isShowBanner)
					{
						isShowBanner = false;
						showBanner();
					}
					break;
	
			}

		}
		catch (Exception e)
		{
			// Any exception while handling the result reconnects and leaves the retry counter as
			// it is.
			this.connect(false);
		}
	}

	// -------------------------------------------------------------------------
	// リワード関連
	// -------------------------------------------------------------------------
	/**
	 * リワード関連の処理を行う。
	 * 
	 * @param result 処理結果
	 * @param view 対象ビュー
	 */
	@Override
	public void onRewardView(final int result, final View view)
	{
		switch(result)
		{
			case 900:
			{
				// The bottom-left container is added to parentView once; after that, only its
				// child is replaced.
				if(mRewardLayout == null)
				{
					RelativeLayout.LayoutParams rel_params;
					rel_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					rel_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rel_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					mRewardLayout = new RelativeLayout(context);
					parentView.addView(mRewardLayout, rel_params);
				}
				final FrameLayout.LayoutParams rwParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				
				// Clearing the container first keeps only the newest reward view on screen.
				mRewardLayout.removeAllViews();
				mRewardLayout.addView(view, rwParams);
				break;
			}
		}
	}

	// -------------------------------------------------------------------------
	// GUID関連
	// -------------------------------------------------------------------------
	/**
	 * GUID紐付けの結果を取得する。
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onGUID(int result)
	{
		switch(result)
		{
			// 901 resends the GUID link and 800 reconnects; both draw on the same retry budget as
			// onConnect and onCommit.
			case 901:
				if (--retry_remain > 0)
				{
					Noah.setGUID(getGameUserId());
				}
				break;
			case 800:
				if (--retry_remain > 0)
				{
					this.connect(false);
				}
				break;
		}
	}

	/**
	 * コミットの結果を取得する。
	 * 
	 * @param result 処理結果
	 * @param actionId アクションID
	 */
	@Override
	public void onCommit(int result, String actionId)
	{
		switch(result)
		{
			// 901 resends the commit with the same actionId and 800 reconnects; both use the
			// shared retry budget.
			case 901:
				if (--retry_remain > 0)
				{
					Noah.commit(actionId);
				}
				break;
			case 800:
				if (--retry_remain > 0)
				{
					this.connect(false);
				}
				break;
		}
	}

	// -------------------------------------------------------------------------
	// Offer関連
	// -------------------------------------------------------------------------
	/**
	 * ゲーム内にオファーウォールを出す。
	 */
	public void showOffer()
	{
		// connect() also resets the retry budget, so each offer request starts with a full set of
		// retries.
		showOfferOnConnect = true;
		connect();
	}

	public boolean getOfferFlag()
	{
		return Noah.getOfferFlag();
	}

	//---------------------------------------------
	// バナー
	//---------------------------------------------
	public void showBanner()
	{		
		// Calls made before onConnect has seen result 900 return without effect.
		if(isShowBannerOk)
		{
			Noah.setBannerEffect(400);
			View banner = Noah.getBanner(102);
			// When no banner is returned, the banner already shown stays in place.
			if (banner != null)
			{
				// The first call adds a full-size RelativeLayout to parentView that holds a
				// LinearLayout centered at the top; later calls reuse it and swap in the new
				// banner.
				if(mBannerLayout == null)
				{
					FrameLayout.LayoutParams params;
					RelativeLayout.LayoutParams rel_params;
					params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					RelativeLayout layout = new RelativeLayout(context);
					parentView.addView(layout, params);
					
					mBannerLayout = new LinearLayout(context);
					rel_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rel_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rel_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					mBannerLayout.setLayoutParams(rel_params);
					layout.addView(mBannerLayout);
				}
				
				mBannerLayout.removeAllViews();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				banner.setLayoutParams(params);
				mBannerLayout.addView(banner);
			}
		}
	}

	public void closeBanner()
	{
		if(isShowBannerOk)
		{
			Noah.closeBanner();			
		}
	}

	public void onPause()
	{
		Noah.onPause();
	}

	@Override
	public void onBannerView(int result, View view)
	{
	}

	/**
	 * バナーのリスナー
	 */
	@Override
	public void onBanner(int result)
	{
		switch(result)
		{
			// 901 asks for a banner again and 800 reconnects; neither touches retry_remain.
			case 901:
				showBanner();
				break;
			case 800:
				connect(false);
				break;
		}
	}

	// -------------------------------------------------------------------------
	// 各種エラー処理
	// -------------------------------------------------------------------------
	/**
	 * 最後に発生したエラーメッセージを取得する。
	 * 
	 * @return エラーメッセージ
	 */
	public String getLastErrorMessage()
	{
		return Noah.getLastErrorMessage();
	}

	// -------------------------------------------------------------------------
	// Widget関連
	// -------------------------------------------------------------------------
	/**
	 * Widget Status
	 */
	@Override
	public void onWidgetStatus(int result, boolean isWidgetAvailable, boolean isWidgetUpdated)
	{
		switch(result)
		{
			// The cached flags change only on result 900, but the pending widget request below is
			// checked for every result and uses the callback's isWidgetAvailable argument.
			case 900:
				mWidgetAvailable = isWidgetAvailable;
				mWidgetUpdated = isWidgetUpdated;
				break;
		}

		if (showWidgetOnConnect)
		{
			// While the widget is unavailable the flag stays set, so a later status callback can
			// still open it; each connect that reaches result 900 requests one.
			if (isWidgetAvailable)
			{						
				showWidgetOnConnect = false;						
				Noah.startWidgetView(getGameUserId(), 6);
			}
		}
	}

	// WidgetAvailableの結果を返す
	public boolean getWidgetAvailable()
	{
		return mWidgetAvailable;
	}

	// WIdgetUpdatedの結果を返す
	public boolean getWidgetUpdated()
	{
		return mWidgetUpdated;
	}

	// widgetが開いているかどうかを返す
	public boolean isWidgetOpen()
	{
		return mIsWidgetOpen;
	}

	// ウィジェットを開く
	public void showWidget()
	{
		// The widget counts as open as soon as it is requested, before any connection; onWidget
		// result 903 clears the flag.
		mIsWidgetOpen = true;
		showWidgetOnConnect = true;
		connect();
	}

	@Override
	public void onWidget(int result, View view)
	{
		switch(result)
		{
			case 900:
				widgetAddView(view);
				break;
			// ウィジェット終了
			case 903:
				mIsWidgetOpen = false;
				break;
		}
	}

	// ビューをアドオンするメソッド
	public void widgetAddView(View view)
	{
		// Builds the same full-size layer with a top-centered LinearLayout that showBanner uses,
		// but as a separate container, and replaces its child on each call.
		if(mWidgetLayout == null)
		{
			FrameLayout.LayoutParams params;
			RelativeLayout.LayoutParams rel_params;
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout layout = new RelativeLayout(context);
			parentView.addView(layout, params);
			
			mWidgetLayout = new LinearLayout(context);
			rel_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rel_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rel_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mWidgetLayout.setLayoutParams(rel_params);
			layout.addView(mWidgetLayout);
		}
		mWidgetLayout.removeAllViews();
		mWidgetLayout.addView(view);
	}
}
