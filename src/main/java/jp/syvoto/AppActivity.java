/*
 * Runs the Cocos2d-x game screen and attaches its native helpers: web view, loading indicator,
 * purchases, push notifications, alarms and ads. It keeps a static reference to itself so that
 * static methods called from the game side can reach the live instance. The lifecycle callbacks
 * pass pause and resume to helpers and the crash reporter, connect and disconnect the
 * games-services helper, and turn incoming VIEW or MAIN intent URIs into reward parameters for the
 * game on the GL thread. The back key is routed among the game bridge, the chat overlay and the
 * web view. A capture routine saves the tagged web view as JPEG, sends it to the bridge as Base64,
 * and registers the file in the gallery.
 */
package jp.syvoto;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.smrtbeat.SmartBeat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import jp.syvoto.alarm.AlarmHelper;
import jp.syvoto.bridge.LbBridge;
import jp.syvoto.bridge.NativeWindowHelper;
import jp.syvoto.bridge.RewardDataHelper;
import jp.syvoto.config.UserIdHelper;
import jp.syvoto.legion.R;
import jp.syvoto.legion.chat.ChatViewBridge;
import jp.syvoto.legion.gameservice.helper.GamesClientHelper;
import jp.syvoto.legion.gameservice.helper.impl.GamesClientHelperImpl;
import jp.syvoto.legion.util.Misc;
import jp.syvoto.noah.NoahHelper;
import jp.syvoto.permission.PermissionHelper;
import jp.syvoto.purchase.PurchaseHelper;
import jp.syvoto.pushNotification.PushNotificationHelper;
import jp.syvoto.web.LoadingViewHelper;
import jp.syvoto.web.WebHeaderHelper;
import jp.syvoto.web.WebViewHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity implements GamesClientHelper.GamesClientHelperListener {

	/**
	 * Set in onCreate and cleared in onDestroy. getActivity, chatOpen and the system UI listener
	 * read it, so it is null before the first onCreate and after onDestroy.
	 */
	private static AppActivity sAppActivity = null;
	private WebViewHelper mWebViewHelper;
	private PurchaseHelper mPurchaseHelper;
	private NativeWindowHelper mNativeWindowHelper;
	private AlarmHelper mAlarmHelper;
	private LoadingViewHelper mLoadingViewHelper;
	private WebHeaderHelper mWebHeaderHelper;
	private NoahHelper mNoahHelper;

	// GooglePlusゲームサービスヘルパー.
	private static GamesClientHelper helper;
	/**
	 * Becomes true only in onConnected. onStart then reconnects automatically, but only after one
	 * successful connection in this process.
	 */
	private static boolean isGooglePlayServicesConnected;

	// プッシュ通知ヘルパー.
	private PushNotificationHelper mPushNotificationHelper;

	// レギオンチャットインターフェース.
	private static ChatViewBridge chatViewBridge = null;

	public AppActivity() {
		super();
	}

	public static AppActivity getActivity() {
		return sAppActivity;
	}

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {

		// Call super.
		super.onCreate( savedInstanceState );
		
		// 自身を設定.
		AppActivity.sAppActivity = this;

		// パーミッション確認.
		PermissionHelper.checkPermission( this );

		// ネイティブウィンドウヘルパー生成（画像表示用）.
		if (mNativeWindowHelper == null){
			mNativeWindowHelper = new NativeWindowHelper( this );
		}

		// WebViewのヘッダヘルパーを設定する.
		if (mWebHeaderHelper == null){
			mWebHeaderHelper = new WebHeaderHelper( this );
		}

		// WebViewヘルパー生成（HTML表示用）.
		if (mWebViewHelper == null){
			// mFrameLayout is the Cocos2d-x root layout, so the web view and loading view sit
			// inside the game's own layout rather than the space-image overlay built below.
			mWebViewHelper = new WebViewHelper( this, mFrameLayout );
		}

		// ロードビュー生成（一時表示用. IndicatorViewです）.
		if (mLoadingViewHelper == null){
			mLoadingViewHelper = new LoadingViewHelper( this, mFrameLayout );
		}

		// 課金ヘルパー生成.
		if (mPurchaseHelper == null){
			mPurchaseHelper = new PurchaseHelper( this );
		}

		// プッシュ通知反応用のヘルパー.
		if (mPushNotificationHelper == null){
			mPushNotificationHelper = new PushNotificationHelper(this);
		}

		// アラームマネージャ.
		if (mAlarmHelper == null){
			mAlarmHelper = new AlarmHelper(this);
		}

		// Android4.3以降は向きを設定.
		// 縦横回転(=landscape && portrait)を許可.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// On API 18 and later, the screen is held to landscape, and the user's sensor can flip
			// it between the two landscape sides.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		}
		
		// スペース画像生成
		FrameLayout frameLayout = new FrameLayout(this);
        Point windowPoint = Misc.getDisplaySize(this);

        // ゲーム画像のアスペクトを算出し、スペースが表示される場合は
        // ゲーム画像の上下に、スペース画像を表示する.
        float aspect = (float)windowPoint.y / windowPoint.x;
        // The bars are added only when the screen is relatively taller than 16:9. For example,
        // 1280x800 gives 0.625, which is above 0.5625, so bars are shown; 1920x1080 gives exactly
        // 0.5625, so they are not.
        if ( aspect > 9.0f/16.0f) {

            // 上下とゲーム画像の差を算出.
            float x = windowPoint.x;
            float y = windowPoint.y - (x * 9.0f/16.0f);
            // The space left over once the width is fitted at 16:9, split evenly top and bottom.
            // With 1280x800: 800 - 1280*9/16 = 80, so each bar is 40 px.
            int marginY = (int)(y / 2.0f);

        	// スペース(上) ---------------.
        	FrameLayout.LayoutParams paramsSpaceUp = new FrameLayout.LayoutParams(windowPoint.x, marginY);
        	Bitmap	bitmapSpaceUp = BitmapFactory.decodeResource(getResources(), R.drawable.space_up01);
        	// Gravity pins this bar to the top edge and the lower bar to the bottom edge of the
        	// full-screen overlay.
        	paramsSpaceUp.gravity = Gravity.LEFT | Gravity.TOP;
        	
            ImageView imageViewSpaceUp = new ImageView( this );
            imageViewSpaceUp.setImageBitmap(bitmapSpaceUp);
            imageViewSpaceUp.setMaxHeight(marginY);

            imageViewSpaceUp.setScaleType(ImageView.ScaleType.FIT_XY);
    		frameLayout.addView(imageViewSpaceUp, paramsSpaceUp);
	
    		// スペース(下) ---------------.
        	FrameLayout.LayoutParams paramsSpaceDown = new FrameLayout.LayoutParams(windowPoint.x, marginY);
        	Bitmap	bitmapSpaceDown = BitmapFactory.decodeResource(getResources(), R.drawable.space_down01);
        	paramsSpaceDown.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        	
            ImageView imageViewSpaceDown = new ImageView( this );
            imageViewSpaceDown.setImageBitmap(bitmapSpaceDown);
            imageViewSpaceDown.setMaxHeight(marginY);
            imageViewSpaceDown.setScaleType(ImageView.ScaleType.FIT_XY);
    		frameLayout.addView(imageViewSpaceDown, paramsSpaceDown);
        }
        // The overlay is added on top of the existing content at full size, so bars are drawn over
        // the game view's margins.
        addContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));	

		// Noah広告ヘルパー生成（広告表示用）.
		if (mNoahHelper == null){
			// The ad helper is given the overlay layout rather than mFrameLayout, so ad views
			// share the layer that holds the space bars.
			mNoahHelper = new NoahHelper(this, frameLayout);
		}
		
		// GPSインスタンス化.
		helper = new GamesClientHelperImpl(this, this);

		// システムUIが表示された時のリスナを設定.
		final View decorView = getWindow().getDecorView();
		// Any change in system UI visibility, such as the user swiping the bars in, triggers
		// hiding the navigation again to keep the screen full.
		decorView.setOnSystemUiVisibilityChangeListener(
			new View.OnSystemUiVisibilityChangeListener() {
			    @Override
				public void onSystemUiVisibilityChange(int visibility) {
		        	// 画面をフルスクリーンにする.
			        Misc.hideNavigation(sAppActivity);
		        }
		});

		// smartbeat ユーザーIDを設定.
		SmartBeat.setUserId( UserIdHelper._get() );
	}

	// Permission check result callback.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onPause() {
		// mNoahHelper is created in onCreate, which always runs before onPause, so it is non-null
		// here and in onResume.
		super.onPause();
		
		// Noahヘルパー.
		mNoahHelper.onPause();
		
		// smartbeat停止
		SmartBeat.notifyOnPause(this);
	}

	@Override
	protected void onResume() {

		// Call super.
		super.onResume();

		// Noahヘルパー.
		mNoahHelper.onResume();
		
		// smartbeat開始.
		SmartBeat.notifyOnResume(this);
		
		// 受け取ったImplicitを取得する.
		retrieveIntent( getIntent() );

		// フルスクリーンにする（念のため）.
        Misc.hideNavigation(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// GooglePlayServices 接続確認.
		if (AppActivity.isGooglePlayServicesConnected){
			helper.connect();
		}
	}

	@Override
	protected void onStop() {
		// Disconnects while a connection is still in progress as well as when fully connected.
		// onStart reconnects later if isGooglePlayServicesConnected is set.
		super.onStop();

		// GooglePlayServices 切断確認.
		if ( helper.isConnected() || helper.isConnecting() ) {
			helper.disconnect();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 処理中のリクエスト等を破棄する.
		mPurchaseHelper.onDestroy();

		// ApplicationInstanceを破棄する.
		sAppActivity = null;
	}

	/**
	 * ImplicitのIntentを取得するメソッド.
	 * implicitとして受け取ったカスタムスキームURLからスキームとクエリを取り出し、報酬データとして送信する.
	 */
	private void retrieveIntent( Intent intent ) {

		// プッシュ通知のデバイス紐付き.
		PushNotificationHelper.registDevice();
		
		// The push device registration above runs on every call, even when the intent is null or
		// carries no data.
		if( intent != null ) {
			// Intentのアクションを取得する.
			String action = intent.getAction();
			if (action != null) {
			
				// 受け取ったIntentがImplicitである場合は確認する.
				if( action.equals( Intent.ACTION_VIEW ) || action.equals( Intent.ACTION_MAIN ) ) {
					if( intent.getData() != null ) {
	
						final String uri_string = intent.getData().toString();
	
						if( uri_string != null && !uri_string.isEmpty() ) {
	
							try {
							
								final int protocol_delimiter = uri_string.indexOf( "://" );
			    				final int query_delimiter = uri_string.indexOf( '?' );
	
			    				if( protocol_delimiter >= 0 && query_delimiter >= 0 ) {
			    					final String protocol = uri_string.substring( 0, protocol_delimiter );
			    					final String query = uri_string.substring( query_delimiter + 1 );
			    					
			    					// データを取得する.
									final String parameter = String.format( "%s:%s", protocol, query);
			    					
									// 仕様データ2重読み込み対策
									intent.setData(null);
									
									// GLスレッドで実行.
									runOnGLThread(new Runnable() {
										@Override
										public void run() {
											// Runs on the GL thread so the reward data reaches the
											// game engine on the thread it renders on. Clearing
											// the intent data beforehand means the later onResume
											// pass over getIntent() finds no URI and does not send
											// it twice.
											RewardDataHelper.add(parameter);
											RewardDataHelper.send();
										}
									});
			    				}
							} catch( final Exception e ) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 既にインスタンスがある場合に呼び出される.
	 * このメソッドは、起動済みActivity領域のTopにIntentがキューイングされる.
	 * (再IntentStartとしてのコンストラクタ呼び出しは行われない).
	 */
	@Override
	protected void onNewIntent( final Intent intent ) {

		// 内部初期化とdefIntentの受け取り.
		super.onNewIntent( intent );
		// Replacing the stored intent lets onResume, which runs after onNewIntent, read the same
		// intent through getIntent().
		setIntent(intent);

		// implicitからの情報を取得.
		retrieveIntent(intent);
	}

	/**
	 * Activityの上に表示されたWebViewにKeyイベントを横取りさせる為にdisPatchKeyEventを用意する。
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean dispatched = false;
		// Only the key-down of BACK is consumed. The matching key-up and every other key go to the
		// default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				// With no web view showing, the game decides what back means via the bridge on the
				// GL thread.
				if(!mWebViewHelper.isVisible()){
					// ブリッジを介してゲーム側にイベントを伝える.
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							// バックキーのブリッジを実行する.
							LbBridge.getInstance().touchBackBtn();
						}
					});
				}else{
					// ロード中は閉じないようにする.
					if(chatViewBridge != null){
						// While the chat loading indicator is visible the key is still consumed,
						// but nothing is closed.
						if(!ChatViewBridge.isLoadingVisible()){

							if(ChatViewBridge.isStart()){
								ChatViewBridge.chatClose();
							}else{
								// Webviewを閉じる.
								mWebViewHelper.onBackKeyDown();
							}
						}
					}else{
						// Webviewを閉じる.
						mWebViewHelper.onBackKeyDown();
					}
				}

				// Set for every BACK key-down regardless of branch, so the activity's default back
				// handling, which would finish it, never runs for BACK.
				dispatched = true;
			}
		}

		if (dispatched) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

		// Call super.
		super.onActivityResult( requestCode, resultCode, data );

		// Purchase ActivityResult.
		mPurchaseHelper.onActivityResult(requestCode, resultCode, data);
		
		// Play Game サービスを再接続.
		if (requestCode == GamesClientHelperImpl.REQUEST_CODE_RESOLVE && resultCode == RESULT_OK) {
			// A resolution flow for the games client returned OK, so the connection attempt is
			// retried.
			helper.connect();
		}
		
		// Play Game 接続・切断処理.
		if (requestCode == 10004
		|| 	requestCode == GamesClientHelperImpl.REQUEST_CODE_ACHIEVEMENTS) {
			// 再接続が必要なレスポンスの場合.
			if (resultCode == 10001) {
				// 接続済みの場合は切断.
				if (helper.isConnected()){
					// Applies to request code 10004 or the achievements request code when the
					// result is 10001; a connected helper is disconnected, and nothing else
					// happens in this method.
					helper.disconnect();
				}
			}
		}
	}

	/**
	 * Google Play ゲーム接続が終了した場合のCallback.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {

		// 接続済み状態に.
		AppActivity.isGooglePlayServicesConnected = true;
	}

	/**
	 * Google Playゲームの接続エラー時のCallback.
	 */
	@Override
	public void onError(ConnectionResult result) {
	}

	/**
	 * Google Play ゲームAPIを実行する.
	 * 接続済みならAchievementを表示し、未接続なら接続する.
	 */
	public static void googleConnect() {

		// ゲームに紐付けられているAchievementを表示させる.
		// この際接続は、再度接続 -> 再表示(ProcessDead状態)
		if (helper.isConnected()) {
			// When connected, shows the achievements UI; otherwise it only starts connecting, and
			// the game must call again to show the UI.
			helper.openAchievementUI();
		}
		else{
			helper.connect();
		}
	}

	/**
	 * Google Play ゲームAPIを実行する.
	 * 指定したAchievementの達成状況を通知する.
	 */
	public static void googleUnlockAchievement(final String achievementId) {

		// 受け取った達成状況を設定する.
		helper.unlockAchievement(achievementId);
	}
	
	/**
	 * チャット画面を開く.
	 */
	public static void chatOpen() {

		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(chatViewBridge == null){
					// Created lazily on the UI thread inside the game's root layout. sAppActivity
					// must be non-null, meaning the activity is between onCreate and onDestroy.
					chatViewBridge = new ChatViewBridge(sAppActivity.mFrameLayout);
				}
				chatViewBridge.chatOpen();
			}
		});
	}

	/**
	 * チャット画面を閉じる.
	 */
	public static void chatClose() {

		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChatViewBridge.chatCloseFromLegion();
				// Dropping the reference makes the next chatOpen build a new bridge, and makes
				// dispatchKeyEvent treat the back key as belonging to the web view alone.
				chatViewBridge = null;
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// アクティビティが破棄された時にActivityStateに書き込むメソッドをオーバーライド
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Returns true only if both the file save and the gallery registration succeed. A missing view
	 * tagged "WebViewImpl" throws inside the first try, which gives false.
	 */
	public boolean capture(String captureName){
		boolean  isMedia = true;
		boolean  isScreenShot = true;
		
		File    captureFile = null;
		
		// スクリーンショットを取得.
		try{
			View v1 = mFrameLayout.findViewWithTag("WebViewImpl");
			v1.setDrawingCacheEnabled(true);
			Bitmap cap = v1.getDrawingCache();
			// Two independent copies are taken so the drawing cache can be turned off right away:
			// one is compressed at quality 40 for the bridge, the other at quality 80 for the
			// file.
			Bitmap capBitmap	 = Bitmap.createBitmap(cap);
			Bitmap capBitmapFile = Bitmap.createBitmap(cap);
			v1.setDrawingCacheEnabled(false);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			capBitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            byte[] bytes = baos.toByteArray();
            String str = Base64.encodeToString(bytes , Base64.NO_WRAP);
            
            // Bitmapをbase64でbridegeに渡す.
            LbBridge.getInstance().setBase64Image(str);

            // 保存する.
            //外部ストレージにファイル出力 端末の写真用のフォルダを直接指定
            File captureFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hortensia");
            captureFolder.setReadable(true, false);
            captureFolder.setWritable(true, false);
            if (!captureFolder.exists()) {
                // A failed mkdirs marks the result false but does not stop the write; the
                // FileOutputStream below then throws if the folder is still missing.
                isScreenShot = captureFolder.mkdirs();
            }

            String fileName = "Hortensia/"+ captureName;
            // captureName is used as given under a fixed subfolder of the public Pictures
            // directory, and an existing file with that name is overwritten.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
            captureFile = file;
            file.setReadable(true, false);
            file.setWritable(true, false);

            //fileに実データを設定
            FileOutputStream out = new FileOutputStream(file);

            capBitmapFile.compress(Bitmap.CompressFormat.JPEG, 80, out); //画像の圧縮

            out.close();
		}catch(Exception e){
			// If the failure happens before captureFile is assigned, it stays null, the gallery
			// step below throws when reading its path, and isMedia becomes false as well.
			isScreenShot = false;
		}
		
		//キャプチャをギャラリーに登録 ファイルパスを指定
		try{
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// The row points to the saved file by absolute path via the DATA column, so the
			// gallery shows the file already written rather than a copy.
			contentValues.put(MediaStore.Images.ImageColumns.DATA, captureFile.getAbsolutePath());
			ContentResolver contentResolver = getApplicationContext().getContentResolver();
			contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		}catch(Exception e){
			isMedia = false;
		}
		return isMedia && isScreenShot;
	}
}
