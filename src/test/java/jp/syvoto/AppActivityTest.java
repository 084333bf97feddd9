package jp.syvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smrtbeat.SmartBeat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.noahapps.sdk.Noah;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    @Config(qualifiers = "w1000dp-h500dp-land-mdpi")
    public void launchBuildsFrameLetterboxAndHelpers() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppActivity activity = controller.get();

        assertEquals(activity, AppActivity.getActivity());
        assertNotNull(activity.getGLSurfaceView());
        View content = activity.findViewById(android.R.id.content);
        assertNotNull(content);
        assertTrue(Noah.isConnect());
        assertNotNull(SmartBeat.userId);
    }
}
