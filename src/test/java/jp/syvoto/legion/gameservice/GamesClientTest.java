/*
 * Checks how the games connection in AppActivity answers LbBridge calls: connecting, showing
 * achievements, unlocking them, and sign-in resolution after a failed connection. The static
 * isGooglePlayServicesConnected flag and GamesClient.unlockedAchievements survive between tests in
 * one JVM, so setUp resets both before each test.
 */
package jp.syvoto.legion.gameservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.games.GamesClient;

import java.util.Arrays;

import jp.syvoto.AppActivity;
import jp.syvoto.Launch;
import jp.syvoto.bridge.LbBridge;
import jp.syvoto.legion.gameservice.helper.impl.GamesClientHelperImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GamesClientTest {

    @Before
    public void setUp() {
        // A connection made earlier in this JVM would reconnect at launch.
        ReflectionHelpers.setStaticField(AppActivity.class, "isGooglePlayServicesConnected", false);
        GamesClient.unlockedAchievements.clear();
    }

    @Test
    public void connectThenAchievementsUnlockAndDisconnect() {
        ShadowActivity activity = shadowOf(Launch.launch());
        activity.clearNextStartedActivities();
        // The first googleConnect starts no activity. A second call, made once connected, opens
        // the achievements screen for result with request code 10003.
        LbBridge.googleConnect();
        assertNull(activity.getNextStartedActivity());
        LbBridge.googleConnect();
        ShadowActivity.IntentForResult shown = activity.getNextStartedActivityForResult();
        assertEquals(GamesClient.ACTION_VIEW_ACHIEVEMENTS, shown.intent.getAction());
        assertEquals(10003, shown.requestCode);
        LbBridge.googleUnlockAchievement("a1");
        // After the achievements screen returns result code 10001, unlocks are no longer recorded,
        // so only a1 lands and a2 never does.
        activity.receiveResult(shown.intent, 10001, null);
        LbBridge.googleUnlockAchievement("a2");
        assertEquals(Arrays.asList("a1"), GamesClient.unlockedAchievements);
    }

    @Test
    public void failedConnectionStartsResolutionAndOkReconnects() {
        AppActivity app = Launch.launch();
        ShadowActivity activity = shadowOf(app);
        activity.clearNextStartedActivities();
        Intent signIn = new Intent("sign-in");
        ConnectionResult failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                PendingIntent.getActivity(app, 0, signIn, PendingIntent.FLAG_IMMUTABLE));
        // Hands a sign-in failure straight to the static helper. The failure's PendingIntent is
        // started for result with request code 10001.
        ReflectionHelpers.<GamesClientHelperImpl>getStaticField(AppActivity.class, "helper").onConnectionFailed(failure);
        ShadowActivity.IntentForResult shown = activity.getNextStartedActivityForResult();
        assertEquals(Arrays.asList("sign-in", 10001), Arrays.asList(shown.intent.getAction(), shown.requestCode));
        // RESULT_OK from that sign-in lets the next googleConnect open achievements again with
        // request code 10003.
        activity.receiveResult(shown.intent, Activity.RESULT_OK, null);
        LbBridge.googleConnect();
        assertEquals(10003, activity.getNextStartedActivityForResult().requestCode);
    }
}
