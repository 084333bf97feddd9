package com.smrtbeat;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SmartBeat crash-report SDK (a remote service, not rebuilt here). It keeps what
 * the app hands it, where a reader can see it.
 */
public class SmartBeat {

    public static String apiKey = null;
    public static boolean sessionStarted = false;
    public static boolean resumed = false;
    public static String userId = null;
    public static final List<String> logs = new ArrayList<>();
    public static final Map<String, String> extraData = new HashMap<>();

    public static void initAndStartSession(Application application, String key) {
        apiKey = key;
        sessionStarted = true;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void notifyOnResume(Activity activity) {
        resumed = true;
    }

    public static void notifyOnPause(Activity activity) {
        resumed = false;
    }

    public static void log(String message) {
        logs.add(message);
    }

    public static void addExtraData(HashMap<String, String> data) {
        extraData.putAll(data);
    }
}
