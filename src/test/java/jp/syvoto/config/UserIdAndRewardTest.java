/*
 * Checks two startup paths of AppActivity. The user id handed to SmartBeat comes from a file in
 * external storage and is read at each launch. A VIEW link with a query reaches the game exactly
 * once as onReceiveRewardData.
 */
package jp.syvoto.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.smrtbeat.SmartBeat;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.syvoto.AppActivity;
import jp.syvoto.Launch;
import mygame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserIdAndRewardTest {

    @Test
    public void userIdIsReadFromStorageFile() throws Exception {
        Launch.launch();
        assertEquals("", SmartBeat.userId);
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        // Without the file the id is empty. After the file is written, a second launch picks up
        // its content.
        Files.write(new File(dir, "USER_ID_FBA9X88MAE").toPath(), "u42".getBytes());
        Launch.launch();
        assertEquals("u42", SmartBeat.userId);
    }

    @Test
    public void linkRewardReachesGameOnce() {
        NativeGame.calls.clear();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("legionlink://host?a=1&b=2"));
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class, link).setup();
        Launch.idle();
        // Pausing and resuming must not resend the reward, and a link without a query sends
        // nothing.
        app.pause().resume();
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("legionlink://host")));
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("legionlink://h?c")));
        Launch.idle();
        assertEquals(Arrays.asList("onReceiveRewardData(legionlink:a=1&b=2)", "onReceiveRewardData(legionlink:c)"),
                NativeGame.calls);
        // The launch intent's data ends up cleared once it has been handled.
        assertNull(link.getData());
    }
}
