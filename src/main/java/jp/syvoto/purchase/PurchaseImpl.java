/*
 * Wraps IabHelper to buy items, queue the purchases the user owns, pass each one to PurchaseHelper
 * for receipt verification, and consume it after success. The constructor starts setup; when setup
 * succeeds, the inventory is queried and every owned purchase goes through add, just as a purchase
 * completed by buy does. add drops duplicate order IDs and calls verify, which handles one
 * purchase at a time in mPurchase. The caller must answer each _onReceipt with end, which consumes
 * on success and then verifies the next queued purchase or calls PurchaseHelper._onFinish.
 * Activity results must be forwarded to onActivityResult, and onDestroy disposes the helper.
 */
package jp.syvoto.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.syvoto.purchase.util.IabHelper;
import jp.syvoto.purchase.util.IabResult;
import jp.syvoto.purchase.util.Inventory;
import jp.syvoto.purchase.util.Purchase;

public class PurchaseImpl {

    private static final String TAG = PurchaseImpl.class.getSimpleName();

    /**
     * Request code for launchPurchaseFlow; the purchase only completes once the activity result
     * reaches onActivityResult.
     */
    public static final int PURCHASE_REQUEST_CODE = 1001;

    /**
     * Public static and reassigned by every constructor; verify compares payloads against the
     * current value.
     */
    public static String PURCHASE_LICENSE_KEY;
    public static String PURCHASE_DEVELOPER_PAYLOAD;

    /**
     * The values end expects; only SUCCESS leads to consumption.
     */
    private static final int VERIFIED_RESULT_ERROR = 0;
    private static final int VERIFIED_RESULT_SUCCESS = 1;

    private IabHelper mIabHelper = null;

    /**
     * Purchases waiting for verification; mPurchase holds the one currently in flight, so at most
     * one is verified at a time.
     */
    private ArrayList<Purchase> mPurchaseList = new ArrayList<>();
    private Purchase mPurchase;

    public PurchaseImpl( Context context ) {

        PURCHASE_LICENSE_KEY = "YOUR_BASE64_LICENSE_KEY";
        PURCHASE_DEVELOPER_PAYLOAD = "YOUR_DEVELOPER_PAYLOAD";

        mIabHelper = new IabHelper(context, PURCHASE_LICENSE_KEY);
        mIabHelper.enableDebugLogging(true);
        // Setup is asynchronous; the inventory query is started only from its listener.
        mIabHelper.startSetup(mOnIabSetupFinishedListener);
    }

    public void buy( final Activity activity, String productId ) {
        try {
            // If the helper throws, the exception is only printed, and PurchaseHelper gets neither
            // an error nor a receipt.
            if (mIabHelper.subscriptionsSupported() == false) {
                dispatchError("購入できない状態となります。\nお手数ですが、アプリを再起動し、\n再度お試しください。");
            }
            else {
                mIabHelper.launchPurchaseFlow(activity, productId, PURCHASE_REQUEST_CODE, mOnIabPurchaseFinishedListener, PURCHASE_DEVELOPER_PAYLOAD);
            }
        } catch (IabHelper.IabAsyncInProgressException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with A being verified and B queued, end(1) consumes A, the queue still holds B, so
     * verify takes B; a later end(1) finds the queue empty and calls _onFinish. A value other than
     * 1 skips consumption but still advances.
     */
    public void end( int verifiedResult ) {
        if (verifiedResult == VERIFIED_RESULT_SUCCESS) {
            try {
                mIabHelper.consumeAsync(mPurchase, mOnConsumeFinishedListener);
                mPurchase = null;
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }

        mPurchase = null;

        if (mPurchaseList.isEmpty()) {
            PurchaseHelper._onFinish();
        }
        else {
            verify();
        }
    }

    public void onDestroy() {
        if (mIabHelper != null) {
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private IabHelper.OnIabSetupFinishedListener mOnIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            Log.d(TAG, "onIabSetupFinished result: " + result.getMessage());
            // A failed setup is only logged, so no owned purchases are queued.
            if (result.isSuccess()) {
                try {
                    mIabHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "onQueryInventoryFinished result: " + result.getMessage());

            // A null inventory or one with no owned SKUs queues nothing.
            if (inventory == null || inventory.getAllOwnedSkus().isEmpty()) {
                return;
            }

            for (String sku : inventory.getAllOwnedSkus()) {
                add(inventory.getPurchase(sku));
            }
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener mOnIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            Log.d(TAG, "onIabPurchaseFinished result: " + result.getMessage());

            // Only a successful purchase enters the queue; every other response goes to
            // PurchaseHelper._onError and leaves the queue unchanged.
            switch (result.getResponse()) {
                // 成功
                case IabHelper.BILLING_RESPONSE_RESULT_OK:
                    add(info);
                    break;
                // エラー
                case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                    dispatchError("すでに購入済です。");
                    break;
                // キャンセル
                case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
                // The store's cancel code and the helper's own cancel code share one message.
                case IabHelper.IABHELPER_USER_CANCELLED:
                    dispatchError("購入処理をキャンセルしました。");
                    break;
                // 不明
                default:
                    dispatchError(result.getMessage());
                    break;
            }
        }
    };

    private IabHelper.OnConsumeFinishedListener mOnConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // The consume result is only logged; a failed consume is not retried here.
            Log.d(TAG, "onConsumeFinished result: " + result.getMessage());
        }
    };


    /**
     * The order ID is compared with both the purchase in flight and the queued ones, so an order
     * reported by both the inventory query and the purchase callback is queued once.
     */
    private void add( Purchase purchase ) {

        final String orderId = purchase.getOrderId();
        if (mPurchase != null && orderId.contentEquals(mPurchase.getOrderId())) {
            return;
        }

        for (Purchase p : mPurchaseList) {
            if (orderId.contentEquals(p.getOrderId())) {
                return;
            }
        }

        mPurchaseList.add(purchase);
        verify();
    }

    private void verify() {
        // Returns early while a purchase is in flight; the next one is pulled by end.
        if (mPurchase != null) {
            return;
        }

        mPurchase = mPurchaseList.get(0);
        mPurchaseList.remove(0);

        try {
            // Either of two payload values is accepted; a mismatch reports an error and calls end
            // with an error result, which skips consumption and moves to the next purchase.
            if (mPurchase.getDeveloperPayload().equals(PURCHASE_DEVELOPER_PAYLOAD) == false
                && mPurchase.getDeveloperPayload().equals("YOUR_ALTERNATE_DEVELOPER_PAYLOAD") == false ) {

                dispatchError("購入の認証に失敗しました");
                end(VERIFIED_RESULT_ERROR);
                return;
            }

            // Builds a form body "COMMAND_TYPE=3&INAPP_PURCHASE_DATA=…&INAPP_DATA_SIGNATURE=…",
            // with each value URL-encoded as UTF-8, and sends it with the SKU.
            String type = "COMMAND_TYPE=" + URLEncoder.encode("3", "UTF-8");
            String receipt = "INAPP_PURCHASE_DATA=" + URLEncoder.encode(mPurchase.getOriginalJson(), "UTF-8");
            String signature = "INAPP_DATA_SIGNATURE=" + URLEncoder.encode(mPurchase.getSignature(), "UTF-8");
            String data = type + "&" + receipt + "&" + signature;

            PurchaseHelper._onReceipt(data, mPurchase.getSku());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void dispatchError( final String errorMessage )
    {
        PurchaseHelper._onError(errorMessage);
    }
}
