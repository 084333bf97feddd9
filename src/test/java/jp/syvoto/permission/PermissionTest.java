/*
 * Checks how PermissionHelper asks for WRITE_EXTERNAL_STORAGE at launch. The first time it shows
 * an info dialog, and the system request follows that dialog's positive button. After a denial it
 * either asks again or offers the app settings page or quitting. reset clears the static
 * sPermission and sStartInfomation flags by reflection so no grant or shown info dialog carries
 * over from an earlier test.
 */
package jp.syvoto.permission;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import java.lang.reflect.Field;

import jp.syvoto.AppActivity;
import jp.syvoto.Launch;
import jp.syvoto.bridge.LbBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static final String P = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String[] PS = {P};
    /**
     * Request code the helper is expected to use; the recorded request is checked against it.
     */
    private static final int CODE = 20160201;

    @Before
    public void reset() throws Exception {
        for (String name : new String[] {"sPermission", "sStartInfomation"}) {
            Field f = PermissionHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, false);
        }
    }

    @Test
    public void infoDialogThenRequestThenGrant() {
        AppActivity a = Launch.launch();
        // The first launch shows the info dialog and asks the system nothing until that dialog's
        // positive button is pressed.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(a).getLastRequestedPermission());
        Launch.click(BUTTON_POSITIVE);
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(CODE, r.requestCode);
        assertArrayEquals(PS, r.requestedPermissions);
        assertFalse(LbBridge.hasPermission());
        a.onRequestPermissionsResult(CODE, PS, new int[] {PERMISSION_GRANTED});
        assertTrue(LbBridge.hasPermission());
    }

    @Test
    public void infoOnceThenDenials() {
        Launch.launch();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // A later start asks the system at once.
        AppActivity a = Launch.launch();
        // No new dialog appears on the later start.
        assertSame(info, ShadowAlertDialog.getLatestAlertDialog());
        PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        assertNotNull(first);

        // An empty result, as the platform gives when a request is interrupted, is ignored and
        // shows no dialog.
        a.onRequestPermissionsResult(CODE, new String[0], new int[0]);
        assertSame(info, ShadowAlertDialog.getLatestAlertDialog());

        // On a denial while a rationale is still allowed, a new dialog appears, and its positive
        // button asks the system again.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(P, true);
        a.onRequestPermissionsResult(CODE, PS, new int[] {PERMISSION_DENIED});
        assertNotSame(info, Launch.click(BUTTON_POSITIVE));
        assertNotSame(first, shadowOf(a).getLastRequestedPermission());

        // On a denial with no rationale allowed, the positive button opens this app's settings
        // page and does not finish the activity. The negative button on the dialog then showing
        // finishes it.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(P, false);
        a.onRequestPermissionsResult(CODE, PS, new int[] {PERMISSION_DENIED});
        Launch.click(BUTTON_POSITIVE);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + a.getPackageName(), details.getDataString());
        assertFalse(a.isFinishing());
        Launch.click(BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertFalse(LbBridge.hasPermission());
    }
}
