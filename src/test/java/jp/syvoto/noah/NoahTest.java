/*
 * Checks the Noah ad helper on a 640x360 dp landscape screen: where NoahHelper places the banner
 * and reward views, and how an offer-wall request retries connecting and finishes after the
 * activity comes back. Noah's static reachable and rewardNum are reset before each test.
 * connectCount and offerWallOpened are read as differences because they keep counting across
 * tests.
 */
package jp.syvoto.noah;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import jp.noahapps.sdk.Noah;
import jp.syvoto.AppActivity;
import jp.syvoto.Launch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class NoahTest {

    @Before
    public void reset() {
        Noah.reachable = true;
        Noah.rewardNum = 0;
    }

    /**
     * Returns the first view in the window showing the given text, or null if there is none.
     */
    private static View find(AppActivity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static int[] place(View v) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        return p;
    }

    @Test
    public void bannerAtTopCentreAndRewardBottomLeft() {
        Noah.rewardNum = 1;
        AppActivity a = Launch.launch();
        assertTrue(Noah.isConnect());
        NoahHelper.showBanner();
        Launch.idle();
        View banner = find(a, "AD");
        int[] b = place(banner);
        // The banner sits at the top edge, centred across the width: a 320-wide banner starts at x
        // 160, and 2 * 160 + 320 = 640.
        assertEquals(0, b[1]);
        assertEquals(640, 2 * b[0] + banner.getWidth());
        View reward = find(a, "Reward");
        int[] r = place(reward);
        // With rewardNum 1, the reward view sits in the bottom-left corner with its bottom edge at
        // 360.
        assertEquals(0, r[0]);
        assertEquals(360, r[1] + reward.getHeight());
        NoahHelper.closeBanner();
        Launch.idle();
        assertNull(banner.getParent());
    }

    @Test
    public void retriesThenOfferOnConnectAfterResume() {
        ActivityController<AppActivity> c =
                Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Launch.idle();
        Noah.reachable = false;
        int connects = Noah.connectCount;
        int offers = Noah.offerWallOpened;
        NoahHelper.showOffer();
        Launch.idle();
        // While the service is unreachable, showOffer tries to connect three times and then stops
        // without opening the wall.
        assertEquals(3, Noah.connectCount - connects);
        assertFalse(Noah.isConnect());

        Noah.reachable = true;
        c.pause();
        c.resume();
        Launch.idle();
        // The next resume connects once more and opens the pending offer wall. A further resume
        // does not connect again.
        assertEquals(4, Noah.connectCount - connects);
        assertTrue(Noah.isConnect());
        assertEquals(offers + 1, Noah.offerWallOpened);
        c.pause();
        c.resume();
        Launch.idle();
        assertEquals(4, Noah.connectCount - connects);
    }
}
