/*
 * Reads BUILD_ENV from the app's manifest meta-data through PackageManager, derives DEBUG from it
 * and picks the server base URL from it. Call initialize with a Context before getBaseUrl, which
 * returns null until a run has reached the URL selection.
 */
package jp.syvoto.legion.constants;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppConstants {
    // application
    public static boolean DEBUG = true;
    public static String BUILD_ENV = null;

    public static final String PREFERENCE_ID = "angean";

    private static boolean initialized = false;

    private static String BASE_URL;

    public static void initialize(Context context) {
        if (!initialized) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                BUILD_ENV = app.metaData.getString("BUILD_ENV");
                // An empty BUILD_ENV turns DEBUG off and any other value turns it on, so the
                // initial true holds only until initialize reads the meta-data.
                if (BUILD_ENV.isEmpty()) {
                    DEBUG = false;
                } else {
                    DEBUG = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Returning here skips the URL choice below, leaving BASE_URL unassigned.
                return;
            }

            // TEST_IN selects the development host; TEST_OUT, an empty value and any other value
            // all get the same second URL.
            if ("TEST_IN".equals(BUILD_ENV)) {
                BASE_URL = "http://legion-android-dev.game-studio.example/legion/";
            } else if ("TEST_OUT".equals(BUILD_ENV)) {
                BASE_URL = "https://web2.game-service.example/legion/";
            } else {
                BASE_URL = "https://web2.game-service.example/legion/";
            }
        }
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }
}
