/*
 * Static getters for app, device and Noah SDK values, read through the activity stored by the
 * constructor, which must run before getAppVersion or getDPI is called.
 */
package jp.syvoto.web;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import jp.syvoto.noah.NoahUtils;
import jp.noahapps.sdk.Noah;

public class WebHeaderHelper {

    private static Activity sActivity = null;

    public WebHeaderHelper(Activity activity) {
        sActivity = activity;
    }

    /*
     * アプリのバージョンを取得する
     */
    public static String getAppVersion() {
        PackageManager packageManager = sActivity.getPackageManager();
        // Stays empty if the package lookup fails, so that failure yields an empty string.
        String appVersion = "";

        PackageInfo info;
        try {
            info = packageManager.getPackageInfo(
                    sActivity.getPackageName(),
                    PackageManager.GET_META_DATA
            );
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /*
     * OSのバージョンを取得する
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /*
     * 端末のモデルを取得する
     */
    public static String getModelName() {
        return Build.MODEL;
    }

    /*
     * NoahのユーザーIDを取得する
     */
    public static String getNoahId() {
        return Noah.getNoahID();
    }

    /*
     * Noahのオファーウォール情報を取得する
     */
    public static boolean getNoahOffer() {
        return NoahUtils.get().getOfferFlag();
    }

    /*
     * DPIを取得する
     */
    public static String getDPI() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        sActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float height = displayMetrics.heightPixels;
        float width = displayMetrics.widthPixels;

        int dpi;

        // Scales densityDpi to a 1280 x 720 reference using the larger of the two ratios
        // 720/height and 1280/width, then floors it: a 2340 x 1080 display at 480 dpi has 720/1080
        // = 0.667 over 1280/2340 = 0.547, so it gives 480 x 0.667 = 320.
        if (720 / height > 1280 / width) {
            dpi = (int) Math.floor(displayMetrics.densityDpi * 720.0f / height);
        }
        else {
            dpi = (int) Math.floor(displayMetrics.densityDpi * 1280.0f / width);
        }

        return Integer.toString(dpi);
    }


}
