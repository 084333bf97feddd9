/*
 * Imitates the Play billing helper over one static owned-purchase map shared by every instance, so
 * ownership outlives any one helper; no billing service is bound.
 */
package jp.syvoto.purchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play's billing service and its helper (a billing service, not rebuilt here).
 * Setup succeeds. The store answers unpaid: a purchase flow ends with the user's cancel, and the
 * inventory holds nothing, unless a test's own call has set {@link #storeSells}. Then the store's
 * screen is started for result; its answer, forwarded to handleActivityResult, carries the
 * purchase, which stays owned until consumeAsync consumes it. Signatures are a digest of the
 * purchase JSON, not a real signature: the game's server checks receipts.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ACTION_STORE_BUY = "jp.syvoto.purchase.util.STORE_BUY";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** Whether the store sells; only a test's own call sets it. */
    public static boolean storeSells = false;

    /** The store's record of what the user owns, by SKU. */
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static int sOrderNumber = 0;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The public key is ignored, and handleActivityResult checks no signature, whereas the sample
     * helper keeps the key to verify each purchase.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean subscriptionsSupported() {
        checkSetupDone("subscriptionsSupported");
        // Fixed true, where the sample helper asks the billing service.
        return true;
    }

    /**
     * No method here throws IabAsyncInProgressException, though the sample helper throws it while
     * another async operation runs.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        mHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory(sOwned));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        if (sOwned.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), null);
            return;
        }
        if (!storeSells) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return;
        }

        String json;
        try {
            json = new JSONObject()
                    .put("orderId", String.format("GPA.0000-0000-0000-%05d", ++sOrderNumber))
                    .put("packageName", mContext.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", extraData)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        mRequestCode = requestCode;
        mPurchaseListener = listener;
        Intent storeScreen = new Intent(ACTION_STORE_BUY)
                .putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
                .putExtra(RESPONSE_INAPP_PURCHASE_DATA, json)
                .putExtra(RESPONSE_INAPP_SIGNATURE, sign(json));
        // A plain intent started with startActivityForResult, where the sample helper launches the
        // service's pending intent with startIntentSenderForResult.
        activity.startActivityForResult(storeScreen, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                    data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            sOwned.put(purchase.getSku(), purchase);
            logDebug("Purchase successful: " + purchase.getOrderId());
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(response, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        mHandler.post(new Runnable() {
            public void run() {
                Purchase owned = sOwned.get(purchase.getSku());
                if (owned != null && owned.getOrderId().equals(purchase.getOrderId())) {
                    sOwned.remove(purchase.getSku());
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned."));
                }
            }
        });
    }

    /**
     * Only clears flags; there is no service connection to unbind.
     */
    public void disposeWhenFinished() {
        mSetupDone = false;
        mPurchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d("IabHelper", message);
        }
    }
}
