/*
 * Checks that PartyTrackHelper forwards start, debug mode, a payment and an event to Track in call
 * order, with Track.sent holding each call and its arguments. For example, registPayment("gem",
 * 120f) arrives as "payment gem 120.0 JPY 1".
 */
package jp.syvoto.party;

import static org.junit.Assert.*;

import it.partytrack.sdk.Track;

import java.util.Arrays;

import jp.syvoto.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartyTrackTest {

    @Test
    public void trackingCallsReachTheTracker() {
        Track.sent.clear();
        Track.debugMode = false;
        PartyTrackHelper.start(Launch.launch());
        PartyTrackHelper.enableDebugMode();
        PartyTrackHelper.registPayment("gem", 120f);
        PartyTrackHelper.sendEvent(7);
        assertTrue(Track.debugMode);
        assertEquals(Arrays.asList("start 0 YOUR_PARTYTRACK_APP_KEY", "payment gem 120.0 JPY 1", "event 7"),
                Track.sent);
    }
}
