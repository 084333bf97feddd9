/*
 * Checks the header values WebHeaderHelper gives after a launch, and the DPI it reports, which
 * scales the screen density by whichever side limits a 1280x720 area.
 */
package jp.syvoto.web;

import static org.junit.Assert.*;

import android.os.Build;

import jp.noahapps.sdk.Noah;
import jp.syvoto.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WebHeaderTest {

    @Test
    @Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
    public void headerValuesOnWideScreen() {
        // Noah.connect succeeds only while reachable is true, so it is set before the launch; a
        // successful connect gives the random, non-empty ID compared below.
        Noah.reachable = true;
        Launch.launch();
        assertEquals("5.1", WebHeaderHelper.getAppVersion());
        assertEquals(Build.VERSION.RELEASE, WebHeaderHelper.getOsVersion());
        assertEquals(Build.MODEL, WebHeaderHelper.getModelName());
        assertFalse(WebHeaderHelper.getNoahId().isEmpty());
        assertEquals(Noah.getNoahID(), WebHeaderHelper.getNoahId());
        assertTrue(WebHeaderHelper.getNoahOffer());
        // 2340x1080 at 480 dpi: the height limits, 480 * 720 / 1080.
        assertEquals("320", WebHeaderHelper.getDPI());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi")
    public void dpiOnNarrowScreen() {
        Launch.launch();
        // 1024x768 at 160 dpi: the width limits, 160 * 1280 / 1024.
        assertEquals("200", WebHeaderHelper.getDPI());
    }
}
