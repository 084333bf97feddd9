/*
 * Reads string and integer settings from the app's private preference file named by
 * AppConstants.PREFERENCE_ID, returning the caller's default when a key is absent.
 */
package jp.syvoto.legion.util;

import android.content.Context;
import android.content.SharedPreferences;

import jp.syvoto.legion.constants.AppConstants;

public class SettingUtils {
    private final Context context;

    public SettingUtils(Context context) {
        this.context = context;
    }

    /**
     * Looked up again on every read; MODE_PRIVATE limits the file to this app.
     */
    private SharedPreferences openPreferences(String identifier) {
        return context.getSharedPreferences(identifier, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return openPreferences(AppConstants.PREFERENCE_ID).getString(key, def);
    }

    /**
     * Throws ClassCastException if the key holds a non-integer value.
     */
    public int getInteger(String key, int def) {
        return openPreferences(AppConstants.PREFERENCE_ID).getInt(key, def);
    }
}
