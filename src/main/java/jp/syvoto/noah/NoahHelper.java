/*
 * Holds the activity and frame layout in static fields and forwards banner, offer-wall and
 * lifecycle calls to the NoahUtils singleton. The constructor must run first, because it stores
 * both references and starts a connection. The static methods read sAppActivity to post their work
 * onto the UI thread.
 */
package jp.syvoto.noah;

import android.widget.FrameLayout;

import jp.syvoto.AppActivity;
import jp.syvoto.config.UserIdHelper;

/**
 * Noahの管理クラス
 * 
 * <主機能>
 * ・Noahの状態を管理
 * ・スレッド処理
 * ・各種ライフサイクル処理
 */
public class NoahHelper{
	
	private static AppActivity sAppActivity;
	private static FrameLayout sFrameLayout;

	/**
	 * コンストラクタ
	 */
	public NoahHelper(AppActivity appActivity, FrameLayout frameLayout){
		
		sAppActivity = appActivity;
		sFrameLayout = frameLayout;
		
		NoahUtils.get().initialize(sAppActivity, sFrameLayout, UserIdHelper._get());
		NoahUtils.get().connect();
		
	}
	
	/**
	 * バナー表示
	 */
	public static void showBanner(){
		 sAppActivity.runOnUiThread(new Runnable() {
	    	  public void run() {
	    		  NoahUtils.get().showBanner();
	    	  }
	      });
	}
	
	/**
	 * バナー非表示
	 */
	public static void closeBanner(){
		 sAppActivity.runOnUiThread(new Runnable() {
	    	  public void run() {
	    		  NoahUtils.get().closeBanner();
	    	  }
	      });
	}
	
	/**
	 * オファーウォール
	 */
	public static void showOffer(){
		 sAppActivity.runOnUiThread(new Runnable() {
	    	  public void run() {
	    		  NoahUtils.get().showOffer();
	    	  }
	      });
	}

	/**
	 * resume処理
	 */
	public void onResume(){
		// Initialises again because the finalize call in onPause cleared the context, then
		// connects only when not already connected.
		NoahUtils.get().initialize(sAppActivity, sFrameLayout, UserIdHelper._get());
		
		if(!NoahUtils.get().isConnecting()){
			NoahUtils.get().connect();
		}
	}
	
	/**
	 * pause処理
	 */
	public void onPause(){
		NoahUtils.get().onPause();
		NoahUtils.get().finalize();
	}
	
	

}
