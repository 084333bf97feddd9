package jp.syvoto.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView that WebViewHelper shows. Navigations, page ends and failures are relayed to the
 * native side through WebViewHelper; a page's JavaScript sends messages with
 * window.legion.send(message).
 */
public class WebViewImpl extends WebView {

    private boolean mTouchEnable = true;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewImpl(Context context) {
        super(context);
        setTag("WebViewImpl");
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true keeps the page from loading
                return WebViewHelper._shouldStartLoading(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewHelper._didFinishLoading(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                WebViewHelper._didFailLoading(failingUrl, errorCode);
            }
        });
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(String message) {
                WebViewHelper._onJsCallback(message);
            }
        }, "legion");
    }

    public void setTouchEnable(boolean enable) {
        mTouchEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Ignored touches go on to the views below.
        return mTouchEnable && super.dispatchTouchEvent(event);
    }
}
