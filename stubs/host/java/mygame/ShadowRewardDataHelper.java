package mygame;

import jp.syvoto.bridge.RewardDataHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Part of the native game stand-in (see NativeGame): RewardDataHelper's native method. */
@Implements(value = RewardDataHelper.class, isInAndroidSdk = false)
public class ShadowRewardDataHelper {

    @Implementation
    protected static void onReceiveRewardData(String parameter) {
        NativeGame.record("onReceiveRewardData", parameter);
    }
}
