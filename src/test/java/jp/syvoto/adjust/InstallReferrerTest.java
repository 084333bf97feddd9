/*
 * Sends the Play install-referrer broadcast to the app's own package and waits until the referrer
 * text appears in the preferences that the Adjust SDK writes.
 */
package jp.syvoto.adjust;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void referrerReachesAdjust() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=test");
        app.sendBroadcast(referrer);
        SharedPreferences adjust = app.getSharedPreferences("adjust_preferences", 0);
        String saved = null;
        // The value is saved asynchronously, so the loop polls up to 100 times 50 ms (about 5 s).
        // Each pass runs the main looper before reading the preferences again.
        for (int i = 0; i < 100 && saved == null; i++) {
            ShadowLooper.idleMainLooper();
            saved = adjust.getString("raw_referrers", null);
            Thread.sleep(50);
        }
        // The saved value is the failure message, so a null or different string shows in the
        // report.
        assertTrue(String.valueOf(saved), saved != null && saved.contains("utm_source=test"));
    }
}
