/*
 * Checks that Robolectric starts the app with AppApplication as its application class and that
 * this startup begins the crash-report session.
 */
package jp.syvoto;

import static org.junit.Assert.assertTrue;

import com.smrtbeat.SmartBeat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @Test
    public void appStartStartsCrashReportSession() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        assertTrue(SmartBeat.sessionStarted);
    }
}
