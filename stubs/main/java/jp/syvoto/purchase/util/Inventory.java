package jp.syvoto.purchase.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Part of the Play billing stand-in (see IabHelper): the purchases that the user owns. */
public class Inventory {

    private final Map<String, Purchase> mPurchases;

    Inventory(Map<String, Purchase> owned) {
        mPurchases = new LinkedHashMap<>(owned);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(mPurchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
