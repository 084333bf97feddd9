/*
 * Robolectric tests of in-app purchase. Each test makes the game's purchase calls through
 * PurchaseHelper, answers the store's screen, and runs queued work with Launch.idle. It then
 * checks what reached the game, as the strings NativeGame.calls records. IabHelper's store state
 * is static (storeSells and the private owned map), so it is reset before each launch and after
 * each test; without that, a SKU bought in one test would already be owned in the next.
 */
package jp.syvoto.purchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.syvoto.AppActivity;
import jp.syvoto.Launch;
import jp.syvoto.purchase.util.IabHelper;
import mygame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private AppActivity activity;

    /** The store is the same for every test: each starts and leaves it unpaid and empty. */
    @After
    public void emptyStore() throws Exception {
        IabHelper.storeSells = false;
        // sOwned is private and static, so it is reached by reflection and read with a null
        // instance.
        Field owned = IabHelper.class.getDeclaredField("sOwned");
        owned.setAccessible(true);
        ((Map<?, ?>) owned.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        emptyStore();
        activity = Launch.launch();
    }

    /** The game buys sku and the user answers the store's screen with resultCode. */
    private Intent buy(String sku, int resultCode) {
        PurchaseHelper.buy(sku);
        // The store's screen is the next activity started for result, and its own intent is sent
        // back as the result data, so the extras the store put on it reach the purchase code.
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(store, resultCode, store);
        return store;
    }

    /**
     * The game's verdict on the last receipt: after 1 the purchase is consumed and the SKU can be
     * bought again; after 0 it stays owned, as the second test shows.
     */
    private static void end(int result) {
        PurchaseHelper.end(result);
        Launch.idle();
    }

    /** The game's calls, each receipt shortened to its SKU. */
    private static String game() {
        // Example: "onReceipt(COMMAND_TYPE=3&..., g)" becomes "onReceipt(g)"; the pattern stops at
        // the first space, so it depends on the URL-encoded receipt having none.
        return String.join(" ", NativeGame.calls).replaceAll("onReceipt\\(\\S*, ", "onReceipt(");
    }

    @Test
    public void unpaidOrCancelledPurchaseGivesCancel() {
        PurchaseHelper.buy("g");
        IabHelper.storeSells = true;
        buy("g", Activity.RESULT_CANCELED);
        Launch.idle();
        assertEquals("onError(購入処理をキャンセルしました。) onError(購入処理をキャンセルしました。)", game());
    }

    @Test
    public void receiptGoesToGameAndOnlyAcceptedOneIsConsumed() throws Exception {
        IabHelper.storeSells = true;
        Intent store = buy("g", Activity.RESULT_OK);
        Launch.idle();
        assertEquals("onReceipt(COMMAND_TYPE=3&INAPP_PURCHASE_DATA="
                + URLEncoder.encode(store.getStringExtra("INAPP_PURCHASE_DATA"), "UTF-8")
                + "&INAPP_DATA_SIGNATURE=" + URLEncoder.encode(store.getStringExtra("INAPP_DATA_SIGNATURE"), "UTF-8")
                + ", g)", NativeGame.calls.get(0));
        end(1);
        buy("g", Activity.RESULT_OK);
        Launch.idle();
        end(0);
        PurchaseHelper.buy("g");
        Launch.idle();
        // Trace: a receipt and onFinish after the accepted end(1); a second receipt and onFinish
        // after the rejected end(0); then the third buy finds g still owned.
        assertEquals("onReceipt(g) onFinish() onReceipt(g) onFinish() onError(すでに購入済です。)", game());
    }

    @Test
    public void ownedPurchasesAreVerifiedOneAtATimeAndOnce() {
        IabHelper.storeSells = true;
        String payload = PurchaseImpl.PURCHASE_DEVELOPER_PAYLOAD;
        // The developer payload is a static field, so it is swapped only for w's purchase and put
        // back before x's.
        PurchaseImpl.PURCHASE_DEVELOPER_PAYLOAD = "other";
        buy("w", Activity.RESULT_OK);
        PurchaseImpl.PURCHASE_DEVELOPER_PAYLOAD = payload;
        buy("x", Activity.RESULT_OK);
        Launch.idle();
        NativeGame.calls.clear();
        // The activity made again: its helper's setup ends, and a purchase of g arrives before
        // the inventory (w, x, g) does.
        new PurchaseHelper(activity);
        shadowOf(Looper.getMainLooper()).runOneTask();
        buy("g", Activity.RESULT_OK);
        Launch.idle();
        assertEquals("onReceipt(g)", game());
        end(1);
        end(1);
        // g's receipt comes alone first; after its end, w, bought under another developer payload,
        // fails verification and x's receipt follows; onFinish comes only after x's end.
        assertEquals("onReceipt(g) onError(購入の認証に失敗しました) onReceipt(x) onFinish()", game());
    }
}
