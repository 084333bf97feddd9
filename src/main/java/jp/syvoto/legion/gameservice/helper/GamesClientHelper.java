/*
 * Declares the Play games calls the game uses: connect, disconnect, the two state queries, the
 * achievement screen and unlocks. A listener is told when a connection succeeds or fails.
 */
package jp.syvoto.legion.gameservice.helper;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Google Play ゲームサービスのヘルパー.
 */
public interface GamesClientHelper {

    /**
     * 接続結果を受け取るリスナ.
     */
    interface GamesClientHelperListener {
        void onConnected(Bundle connectionHint);
        void onError(ConnectionResult result);
    }

    void connect();

    void disconnect();

    boolean isConnected();

    boolean isConnecting();

    void openAchievementUI();

    void unlockAchievement(String achievementId);
}
