/*
 * Wraps one Play games client created in the constructor, with this object as both its connection
 * and failure callback. Successes and failures go to the listener. A failure that has a resolution
 * also opens the resolution screen. That screen and the achievement screen return to the
 * activity's onActivityResult with the request codes below.
 */
package jp.syvoto.legion.gameservice.helper.impl;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;

import jp.syvoto.legion.gameservice.helper.GamesClientHelper;

/**
 * GamesClientHelper over the Google Play games client. Results come back to the activity's
 * onActivityResult with the request codes below.
 */
public class GamesClientHelperImpl implements GamesClientHelper,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    // 接続エラー解決
    public static final int REQUEST_CODE_RESOLVE = 10001;
    // 実績画面
    public static final int REQUEST_CODE_ACHIEVEMENTS = 10003;

    private final Activity mActivity;
    private final GamesClientHelperListener mListener;
    private final GamesClient mGamesClient;

    public GamesClientHelperImpl(Activity activity, GamesClientHelperListener listener) {
        mActivity = activity;
        mListener = listener;
        // This object is passed twice, as the connection callbacks and as the failure listener.
        mGamesClient = new GamesClient.Builder(activity, this, this).create();
    }

    @Override
    public void connect() {
        mGamesClient.connect();
    }

    @Override
    public void disconnect() {
        mGamesClient.disconnect();
    }

    @Override
    public boolean isConnected() {
        return mGamesClient.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return mGamesClient.isConnecting();
    }

    @Override
    public void openAchievementUI() {
        // The achievement screen's result returns to the activity with REQUEST_CODE_ACHIEVEMENTS.
        mActivity.startActivityForResult(mGamesClient.getAchievementsIntent(), REQUEST_CODE_ACHIEVEMENTS);
    }

    @Override
    public void unlockAchievement(String achievementId) {
        // 未接続の場合は送らない
        if (isConnected()) {
            // Unlocks made while disconnected or still connecting are dropped, not queued.
            mGamesClient.unlockAchievement(achievementId);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mListener.onConnected(connectionHint);
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The listener hears of every failure, including ones about to be resolved.
        mListener.onError(result);

        // サインイン等で解決できる場合は解決画面を開く
        if (result.hasResolution()) {
            try {
                // The resolution screen's result returns to the activity with
                // REQUEST_CODE_RESOLVE.
                result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution cannot start, the trace is printed and nothing is retried.
                e.printStackTrace();
            }
        }
    }
}
