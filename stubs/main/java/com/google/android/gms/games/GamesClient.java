package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play games client (a sign-in service, not rebuilt here). connect signs
 * in at once and answers through the callbacks; unlocked achievements are kept where a reader can
 * see them.
 */
public class GamesClient {

    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    public static final List<String> unlockedAchievements = new ArrayList<>();

    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private boolean mConnected = false;

    private GamesClient(Builder builder) {
        mCallbacks = builder.mCallbacks;
    }

    public void connect() {
        mConnected = true;
        mCallbacks.onConnected(null);
    }

    public void disconnect() {
        if (mConnected) {
            mConnected = false;
            mCallbacks.onDisconnected();
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Sign-in answers at once, so the client is never caught half-way. */
    public boolean isConnecting() {
        return false;
    }

    public Intent getAchievementsIntent() {
        return new Intent(ACTION_VIEW_ACHIEVEMENTS);
    }

    public void unlockAchievement(String id) {
        if (!mConnected) {
            throw new IllegalStateException("GamesClient must be connected.");
        }
        unlockedAchievements.add(id);
    }

    public static class Builder {
        private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;

        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                       GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
            mCallbacks = callbacks;
        }

        public GamesClient create() {
            return new GamesClient(this);
        }
    }
}
