/*
 * Static helpers for an activity. One hides the system bars, one reports the screen size with the
 * longer side first, and one joins a path onto the game server's base URL.
 */
package jp.syvoto.legion.util;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import jp.syvoto.legion.constants.AppConstants;

public class Misc {

    public static void hideNavigation(Activity activity) {
        // On versions before KitKat nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    public static Point getDisplaySize(Activity activity) {
        int w = 0;
        int h = 0;

        // フルサイズ取得
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();

            Point realSize = new Point();
            disp.getRealSize(realSize);

            w = realSize.x;
            h = realSize.y;
        } else {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }

        // Orders the pair landscape-first, so a 1080x1920 reading becomes (1920, 1080). A square
        // size keeps its values.
        if (w <= h) {
            int tmp = w;
            w = h;
            h = tmp;
        }

        return new Point(w, h);
    }

    /**
     * The game server's URL for path. AppConstants.initialize must have run. The system property
     * BASE_URL, when set, stands for the base URL (runs and tests on this machine).
     */
    public static String url(String path) {
        // A set BASE_URL property replaces the AppConstants value, and the path is appended with
        // no separator added.
        return System.getProperty("BASE_URL", AppConstants.getBaseUrl()) + path;
    }
}
