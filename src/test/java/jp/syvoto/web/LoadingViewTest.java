/*
 * Checks the loading overlay that LoadingViewHelper puts on the frame holding the GL surface. The
 * overlay is added as the last child and starts hidden. It shows on top of views added later and
 * hides again, an image change drops its frames, and remove takes it off the frame.
 */
package jp.syvoto.web;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import jp.syvoto.AppActivity;
import jp.syvoto.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    /**
     * mBitmaps is private, so the overlay's frames are read by reflection.
     */
    private static Bitmap[] frames(View v) throws Exception {
        Field f = LoadingViewImpl.class.getDeclaredField("mBitmaps");
        f.setAccessible(true);
        return (Bitmap[]) f.get(v);
    }

    @Test
    public void overlayShowsHidesChangesAndGoes() throws Exception {
        AppActivity a = Launch.launch();
        ViewGroup frame = (ViewGroup) a.getGLSurfaceView().getParent();
        LoadingViewHelper.create(1280, 720, 2, "circle");
        View v = frame.getChildAt(frame.getChildCount() - 1);
        assertTrue(v instanceof LoadingViewImpl);
        assertEquals(View.GONE, v.getVisibility());
        for (Bitmap b : frames(v)) {
            assertEquals(72, b.getWidth());
        }
        frame.addView(new View(a));
        LoadingViewHelper.show();
        assertEquals(View.VISIBLE, v.getVisibility());
        // show moves the overlay back above the view added after it.
        assertSame(v, frame.getChildAt(frame.getChildCount() - 1));
        LoadingViewHelper.hide();
        assertEquals(View.GONE, v.getVisibility());
        LoadingViewHelper.changeImage("none");
        assertEquals("none", LoadingViewHelper.LoadingIconDirName);
        assertNull(frames(v)[0]);
        LoadingViewHelper.remove();
        assertNull(v.getParent());
    }
}
