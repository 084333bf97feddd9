/*
 * Connects native purchase calls with PurchaseImpl across threads. The constructor stores the
 * activity and a new PurchaseImpl in static fields. The static buy and end run PurchaseImpl on the
 * UI thread. The _on methods pass receipts, errors and the finish event back to native code on the
 * GL thread. The activity forwards onActivityResult and onDestroy through the instance methods.
 */
package jp.syvoto.purchase;

import android.content.Intent;

import jp.syvoto.AppActivity;

/**
 * Bridge between the native side and PurchaseImpl. The constructor must run before buy or end.
 * Calls into native code go to the GL thread.
 */
public class PurchaseHelper {

    /**
     * Shared by the static methods; each construction replaces both values, dropping the earlier
     * PurchaseImpl.
     */
    private static AppActivity  sAppActivity  = null;
    private static PurchaseImpl sPurchaseImpl = null;

    public PurchaseHelper(AppActivity activity) {
        sAppActivity = activity;
        sPurchaseImpl = new PurchaseImpl(activity);
    }

    /**
     * Lets PurchaseImpl take the results of the screens it started from the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sPurchaseImpl.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        sPurchaseImpl.onDestroy();
    }

    // 購入開始
    public static void buy(final String productId) {
        // PurchaseImpl gets the stored activity, and the product id passes unchanged.
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                sPurchaseImpl.buy(sAppActivity, productId);
            }
        });
    }

    // サーバーでの検証結果
    public static void end(final int verifiedResult) {
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                sPurchaseImpl.end(verifiedResult);
            }
        });
    }

    /*
    ** 課金のイベントをネイティブ側へ中継する
    */
    public static void _onReceipt(final String data, final String sku) {
        // The receipt data and sku are handed over unchanged, on the GL thread rather than the
        // caller's.
        sAppActivity.runOnGLThread(new Runnable() {
            public void run() {
                onReceipt(data, sku);
            }
        });
    }

    public static void _onError(final String message) {
        sAppActivity.runOnGLThread(new Runnable() {
            public void run() {
                onError(message);
            }
        });
    }

    public static void _onFinish() {
        sAppActivity.runOnGLThread(new Runnable() {
            public void run() {
                onFinish();
            }
        });
    }

    /*
    ** ネイティブ側で実装されるメソッド
    */
    private static native void onReceipt(String data, String sku);

    private static native void onError(String message);

    private static native void onFinish();
}
