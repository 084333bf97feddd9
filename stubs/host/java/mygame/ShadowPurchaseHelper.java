/*
 * Records PurchaseHelper's receipt, error and finish calls in NativeGame.calls.
 */
package mygame;

import jp.syvoto.purchase.PurchaseHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Part of the native game stand-in (see NativeGame): PurchaseHelper's native methods. */
@Implements(value = PurchaseHelper.class, isInAndroidSdk = false)
public class ShadowPurchaseHelper {

    @Implementation
    protected static void onReceipt(String data, String sku) {
        NativeGame.record("onReceipt", data, sku);
    }

    @Implementation
    protected static void onError(String message) {
        NativeGame.record("onError", message);
    }

    @Implementation
    protected static void onFinish() {
        NativeGame.record("onFinish");
    }
}
