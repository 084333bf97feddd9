/*
 * Records WebViewHelper's native callbacks; shouldStartLoading answers with
 * NativeGame.allowLoading.
 */
package mygame;

import jp.syvoto.web.WebViewHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Part of the native game stand-in (see NativeGame): WebViewHelper's native methods. */
@Implements(value = WebViewHelper.class, isInAndroidSdk = false)
public class ShadowWebViewHelper {

    @Implementation
    protected static boolean shouldStartLoading(String url) {
        NativeGame.record("shouldStartLoading", url);
        return NativeGame.allowLoading;
    }

    @Implementation
    protected static void didFinishLoading(String url) {
        NativeGame.record("didFinishLoading", url);
    }

    @Implementation
    protected static void didFailLoading(String url, int code) {
        NativeGame.record("didFailLoading", url, code);
    }

    @Implementation
    protected static void onJsCallback(String message) {
        NativeGame.record("onJsCallback", message);
    }
}
