/*
 * Static bridge between native code and a single WebViewImpl placed in the game's FrameLayout.
 * Calls from native code are posted to the UI thread, where they create, show, load, script or
 * remove the view. Events the web view reports go the other way through the underscore methods,
 * which post to the GL thread before calling the native declarations. The constructor must run
 * first. Every posted method except create dereferences sWebView, so each must come after create
 * and before remove, or it throws NullPointerException on the UI thread.
 */
package jp.syvoto.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import jp.syvoto.AppActivity;

public class WebViewHelper {

  private static AppActivity	sAppActivity = null;
  private static WebViewImpl  sWebView     = null;
  private static FrameLayout	sFrameLayout = null;

  public WebViewHelper(AppActivity appActivity, FrameLayout frameLayout) {
    sAppActivity = appActivity;
    sFrameLayout = frameLayout;
  }

  public static void create( final float width, final float height ) {
    sAppActivity.runOnUiThread(new Runnable() {
      public void run() {
        sWebView = new WebViewImpl(sAppActivity);

        int w; int h;
        // The view is a centered 16:9 box: a 2000 x 900 area (ratio 0.45, below 0.5625) gets 1600
        // x 900, and 1280 x 800 gets 1280 x 720.
        float aspectRatio = height / width;
        if (aspectRatio < 0.5625f) {
          w = (int)(height * 16 / 9);
          h = (int)height;
        } else {
          w = (int)width;
          h = (int)(width * 9 / 16);
        }

        // レイアウトに追加
        sFrameLayout.addView( sWebView, new FrameLayout.LayoutParams(w, h, Gravity.CENTER) );

      }
    });
  }

  public static void remove()
  {
    sAppActivity.runOnUiThread(new Runnable() {
      public void run() {
        sFrameLayout.removeView( sWebView );
        sWebView.destroy();
        sWebView = null;
      }
    });
  }

  public static void setVisible(final boolean visible)
  {
    sAppActivity.runOnUiThread(new Runnable() {
      public void run() {
        if(visible){
          sWebView.resumeTimers();
          sWebView.setVisibility(View.VISIBLE);
          sWebView.requestFocus();
        }else{
          // フォーカスをGLSurfaceViewに戻す
          sAppActivity.getGLSurfaceView().requestFocus();
          sWebView.setVisibility(View.GONE);
          sWebView.loadUrl("about:blank");
          sWebView.pauseTimers();
        }
      }
    });
  }

  public static void setTouchEnable(final boolean enable)
  {
    sAppActivity.runOnUiThread(new Runnable() {
      public void run() {
        sWebView.setTouchEnable(enable);
      }
    });
  }

  public static void loadUrl(final String url)
  {
    sAppActivity.runOnUiThread(new Runnable() {
      public void run() {
        sWebView.loadUrl(url );
      }
    });
  }

  public static void loadFile(final String path)
  {
    sAppActivity.runOnUiThread(new Runnable() {
      public void run() {
        sWebView.loadUrl(path );
      }
    });
  }

  public static void stopLoading()
  {
    sAppActivity.runOnUiThread(new Runnable() {
      public void run() {
        sWebView.stopLoading();
      }
    });
  }

  static public void loadHtmlString(final String string, final String baseUrl ) {
    sAppActivity.runOnUiThread(new Runnable() {
      public void run() {
        // The same baseUrl both resolves relative links and serves as the history entry's URL.
        sWebView.loadDataWithBaseURL(baseUrl, string, "text/html", "UTF-8", baseUrl);
      }
    });
  }

  public static void evaluateJS(final String js)
  {
    sAppActivity.runOnUiThread(new Runnable() {
      public void run() {
        // Before KitKat there is no evaluateJavascript, so the script is wrapped in a function and
        // run through a javascript: URL; neither path returns the script's result.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
          sWebView.evaluateJavascript(js, null);
        }
        else
        {
          sWebView.loadUrl("javascript:(function(){" + js + "})()");
        }
      }
    });
  }

  public static void clearCache()
  {
    sAppActivity.runOnUiThread(new Runnable() {
      public void run() {
        sWebView.clearCache(true);
      }
    });
  }

  /*
  ** WebViewのイベントをネイティブ側へ中継する
  */
  public static boolean _shouldStartLoading(String url){
    // Unlike the other relays, this calls native code directly on the caller's thread and returns
    // the inverse of its answer.
    return !shouldStartLoading(url);
  }

  public static void _didFinishLoading(final String url) {
    // Posting to the GL thread makes the native callbacks run on the renderer's thread rather than
    // the UI thread.
    sAppActivity.runOnGLThread(new Runnable() {
      public void run() {
        didFinishLoading(url);
      }
    });
  }

  public static void _didFailLoading(final String url, final int code) {
    sAppActivity.runOnGLThread(new Runnable() {
      public void run() {
        didFailLoading(url, code);
      }
    });
  }

  public static void _onJsCallback(final String message) {
    sAppActivity.runOnGLThread(new Runnable() {
      public void run() {
        onJsCallback(message);
      }
    });
  }

  /*
  ** WebViewコンテンツを見られる状態かの判定
  */
  public boolean isVisible()
  {
    // Null-safe, unlike onBackKeyDown, which expects the view to exist.
    return sWebView != null && sWebView.getVisibility() == View.VISIBLE;
  }

  /*
  ** バックキー押下時の処理
  */
  public void onBackKeyDown()
  {
    if(sWebView.getVisibility() == View.VISIBLE)
    {
      // トップページ表示中はアプリ終了の確認ダイアログを表示する
      if(sWebView.getUrl() != null && sWebView.getUrl().contains("top/TopPage")){
        AlertDialog.Builder builder = new AlertDialog.Builder(sAppActivity);
        builder.setTitle("オルサガの終了");
        builder.setMessage("アプリケーションを終了してよろしいですか？");
        builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            sAppActivity.finish();
            // System.exit after finish ends the whole process, including its native and GL
            // threads.
            System.exit(0);
          }
        });
        builder.setNegativeButton("いいえ", null);
        builder.show();
      }
      else{
        // それ以外はWEBページ側の履歴戻り処理を呼び出す
        evaluateJS("popupCloseAll_historyBack();");
      }
    }
  }


  /*
  ** ネイティブ側で実装されるメソッド
  */
  static private native boolean shouldStartLoading(String url);

  static private native void    didFinishLoading(String url);

  static private native void    didFailLoading(String url, int code);

  static private native void    onJsCallback(String message);
}
