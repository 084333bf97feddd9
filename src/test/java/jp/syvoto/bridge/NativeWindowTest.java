/*
 * Checks NativeWindowHelper's alert dialogs: the title and message shown, the pressed button's
 * index passed to the game through NativeGame.calls, and a show that is ignored while a dialog is
 * already open. The static sDialog field is cleared by reflection first, so a dialog left over
 * from an earlier test cannot block the new one.
 */
package jp.syvoto.bridge;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;

import jp.syvoto.Launch;
import mygame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeWindowTest {

    @Test
    public void dialogsGiveTheGameTheButtonIndex() throws Exception {
        Field open = NativeWindowHelper.class.getDeclaredField("sDialog");
        open.setAccessible(true);
        open.set(null, null);
        Launch.launch();
        NativeWindowHelper.show("Title", "Text", "OK");
        AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", ((TextView) shadowOf(one).getCustomTitleView()).getText().toString());
        assertEquals("Text", shadowOf(one).getMessage().toString());
        // This show comes while the first dialog is still open. No new dialog appears, and the
        // click lands on the first one.
        NativeWindowHelper.show("T2", "M2", "Yes", "No");
        assertSame(one, Launch.click(BUTTON_POSITIVE));
        assertFalse(one.isShowing());

        // Once the first dialog is dismissed a new one opens. Its negative button reports index 1,
        // where the positive button earlier reported 0.
        NativeWindowHelper.show("T2", "M2", "Yes", "No");
        AlertDialog two = Launch.click(BUTTON_NEGATIVE);
        assertNotSame(one, two);
        assertEquals("M2", shadowOf(two).getMessage().toString());
        assertEquals(Arrays.asList("onButtonWithIndex(0)", "onButtonWithIndex(1)"), NativeGame.calls);

        // Two shows from the game's own thread, both posted before the first dialog opens.
        Thread game = new Thread(() -> {
            NativeWindowHelper.show("T3", "M3", "OK");
            NativeWindowHelper.show("T4", "M4", "OK");
        });
        game.start();
        game.join();
        // Running the main looper processes both posted shows. The first one opens, and the
        // message check shows the second did not replace it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("M3", shadowOf(Launch.click(BUTTON_POSITIVE)).getMessage().toString());
    }
}
