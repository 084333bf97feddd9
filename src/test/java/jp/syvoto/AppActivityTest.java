/*
 * Launches AppActivity under Robolectric at two screen sizes and checks the screen setup it
 * builds. The window is full screen with the navigation hidden. A frame is added last to the
 * content view, holding one letterbox image above and one below when the screen is not 16:9. The
 * game's render view sits in the first content child. The checks also cover the notification
 * channels and the SDK state that launch leaves behind.
 */
package jp.syvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smrtbeat.SmartBeat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import jp.noahapps.sdk.Noah;
import jp.syvoto.legion.R;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** The frame that AppActivity adds over the game's frame, with the letterbox images. */
    private static FrameLayout addedFrame(AppActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The added frame is taken to be the content view's last child.
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private static List<ImageView> images(ViewGroup group) {
        List<ImageView> images = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageView) {
                images.add((ImageView) group.getChildAt(i));
            }
        }
        return images;
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp-land-mdpi")
    public void launchIsFullScreenWithLetterboxAndHelpers() {
        // Cleared first, so the final check proves that launch set the user id.
        SmartBeat.userId = null;
        AppActivity activity = Launch.launch();

        assertEquals(activity, AppActivity.getActivity());
        // Full screen is checked through the window flag, and the hidden navigation bar through
        // the decor view's system UI flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // 960x600 is taller than 16:9 (960x540): 30 px bars above and below.
        List<ImageView> bars = images(addedFrame(activity));
        assertEquals(2, bars.size());
        FrameLayout.LayoutParams up = (FrameLayout.LayoutParams) bars.get(0).getLayoutParams();
        FrameLayout.LayoutParams down = (FrameLayout.LayoutParams) bars.get(1).getLayoutParams();
        // With mdpi one dp is one pixel, so (600 - 540) / 2 = 30 px for each bar.
        assertEquals(30, up.height);
        // The bars are pinned to opposite corners: top-left for the upper bar, bottom-right for
        // the lower one.
        assertEquals(Gravity.LEFT | Gravity.TOP, up.gravity);
        assertEquals(30, down.height);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, down.gravity);
        assertNotNull(bars.get(0).getDrawable());

        // The game's frame holds its render view; the helpers made their notification channels.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The render view's parent must be the first content child, beneath the added frame.
        assertEquals(content.getChildAt(0), activity.getGLSurfaceView().getParent());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(activity.getString(R.string.fcm_channel_id)));
        assertNotNull(notifications.getNotificationChannel("channel_daily_alarm"));
        assertTrue(Noah.isConnect());
        // After launch the user id is an empty string, not null.
        assertEquals("", SmartBeat.userId);
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void noLetterboxOnA16To9Screen() {
        AppActivity activity = Launch.launch();
        // 1280x720 is exactly 16:9, so the added frame holds no bar images.
        assertTrue(images(addedFrame(activity)).isEmpty());
    }
}
