package jp.syvoto.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Part of the Play billing stand-in (see IabHelper): one purchase, read from the store's JSON. */
public class Purchase {

    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;

    /**
     * Reads only order ID, SKU and payload and takes no item type, unlike the sample's Purchase,
     * which also keeps token, time and state.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mOrderId = json.optString("orderId");
        mSku = json.optString("productId");
        mDeveloperPayload = json.optString("developerPayload");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
