/*
 * Robolectric tests of the game's web view. setUp launches the activity, has WebViewHelper create
 * a WebViewImpl for a 2340x1080 screen, and finds the view by its tag. The tests then check its
 * layout, the page-loading and JavaScript callbacks that reach the game as NativeGame.calls
 * entries, and touch blocking. They also cover the back key in each page state and LbBridge's
 * capture.
 */
package jp.syvoto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import jp.syvoto.AppActivity;
import jp.syvoto.Launch;
import jp.syvoto.bridge.LbBridge;
import mygame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private AppActivity activity;
    private WebViewImpl web;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppActivity.class, "chatViewBridge", null);
        // allowLoading is static and one test turns it off, so each setUp turns it back on.
        NativeGame.allowLoading = true;
        activity = Launch.launch();
        WebViewHelper.create(2340, 1080);
        // Runs the queued creation, so the lookup below can find the view.
        Launch.idle();
        web = activity.getWindow().getDecorView().findViewWithTag("WebViewImpl");
    }

    @Test
    public void createLoadAndCallbacksReachGame() throws Exception {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
        // For 2340x1080 the view is 1080 high and 1080 * 16 / 9 = 1920 wide, centred on the
        // screen.
        assertEquals(Arrays.asList(1920, 1080, Gravity.CENTER), Arrays.asList(lp.width, lp.height, lp.gravity));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        ShadowWebView view = shadowOf(web);
        view.performSuccessfulPageLoadClientCallbacks();
        WebViewHelper.loadUrl("http://x/");
        Launch.idle();
        assertEquals("http://x/", view.getLastLoadedUrl());
        WebViewClient client = view.getWebViewClient();
        // The client inverts the game's answer: allowed gives false, so the WebView loads the page
        // itself; refused gives true, which stops the load.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://y/"));
        NativeGame.allowLoading = false;
        assertTrue(client.shouldOverrideUrlLoading(web, "http://z/"));
        client.onReceivedError(web, -2, "", "http://w/");
        Object js = view.getJavascriptInterface("legion");
        // The page's bridge object is registered as "legion"; its send is invoked as a page script
        // would call it, with setAccessible in case its class is not public.
        Method send = js.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(js, "hi");
        Launch.idle();
        assertEquals(Arrays.asList("didFinishLoading(http://x/)", "shouldStartLoading(http://y/)",
                "shouldStartLoading(http://z/)", "didFailLoading(http://w/, -2)", "onJsCallback(hi)"),
                NativeGame.calls);
    }

    @Test
    public void touchesIgnoredWhileDisabled() {
        int[] touches = {0};
        // The listener counts every event that gets through and consumes it.
        web.setOnTouchListener((v, e) -> ++touches[0] > 0);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        WebViewHelper.setTouchEnable(false);
        Launch.idle();
        assertFalse(web.dispatchTouchEvent(down));
        WebViewHelper.setTouchEnable(true);
        Launch.idle();
        assertTrue(web.dispatchTouchEvent(down));
        // One call only: while touch was disabled, the event never reached the listener and
        // dispatch returned false.
        assertEquals(1, touches[0]);
    }

    @Test
    public void backKey() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back); // before any page has loaded
        // Before any page has loaded, back runs this script in the page.
        assertEquals("popupCloseAll_historyBack();", shadowOf(web).getLastEvaluatedJavascript());
        WebViewHelper.loadUrl("http://x/page");
        Launch.idle();
        ShadowAlertDialog.reset(); // the permission info dialog of a first launch
        activity.dispatchKeyEvent(back);
        // On an ordinary page, back shows no dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        WebViewHelper.loadUrl("http://x/top/TopPage");
        Launch.idle();
        activity.dispatchKeyEvent(back);
        // On a page at /top/TopPage, back shows a dialog instead.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        WebViewHelper.setVisible(false);
        Launch.idle();
        activity.dispatchKeyEvent(back);
        Launch.idle();
        // With the web view hidden, back reaches the game; the earlier presses recorded no game
        // call.
        assertEquals(Arrays.asList("touchBackBtn()"), NativeGame.calls);
    }

    @Test
    public void captureSendsSavesAndEntersGallery() {
        // Robolectric's WebView never gets a size, and its fake media store rejects the _data
        // column from every app, even from a legacy-storage app like this one (targetSdk 25).
        ReflectionHelpers.setField(web, "mRight", 160);
        ReflectionHelpers.setField(web, "mBottom", 90);
        // With no provider under the media authority, the shadow resolver keeps each insert as a
        // statement, which is read back below.
        ShadowContentResolver.registerProviderInternal("media", null);
        assertTrue(LbBridge.capture("shot.jpg"));
        // The captured image reaches the game as Base64 JPEG data, which begins with /9j/.
        assertTrue(NativeGame.calls.get(0).startsWith("setBase64Image(/9j/"));
        ContentValues entry = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        File file = new File(entry.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("shot.jpg", file.getName());
        // The file sits one folder below the public Pictures directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getParentFile().getParentFile());
        assertTrue(file.length() > 0);
    }
}
