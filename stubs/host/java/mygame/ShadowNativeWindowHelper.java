package mygame;

import jp.syvoto.bridge.NativeWindowHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Part of the native game stand-in (see NativeGame): NativeWindowHelper's native method. */
@Implements(value = NativeWindowHelper.class, isInAndroidSdk = false)
public class ShadowNativeWindowHelper {

    @Implementation
    protected static void onButtonWithIndex(int index) {
        NativeGame.record("onButtonWithIndex", index);
    }
}
