package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PartyTrack tracking SDK (a remote service, not rebuilt here). It keeps what the
 * app hands it, one line a call.
 */
public class Track {

    public static final List<String> sent = new ArrayList<>();
    public static boolean debugMode = false;

    public static void start(Context context, int appId, String appKey) {
        sent.add("start " + appId + " " + appKey);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void payment(String itemName, float itemPrice, String currency, int quantity) {
        sent.add("payment " + itemName + " " + itemPrice + " " + currency + " " + quantity);
    }

    public static void event(int eventId) {
        sent.add("event " + eventId);
    }
}
