package jp.syvoto.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Reward data received through links, queued until it is handed to the native side. Call on the
 * GL thread.
 */
public class RewardDataHelper {

    private static final List<String> sRewardData = new ArrayList<>();

    // 報酬データを追加
    public static void add(final String parameter) {
        sRewardData.add(parameter);
    }

    // 溜まっている報酬データをネイティブ側に送る
    public static void send() {
        for (String parameter : sRewardData) {
            onReceiveRewardData(parameter);
        }
        sRewardData.clear();
    }

    private static native void onReceiveRewardData(final String parameter);
}
