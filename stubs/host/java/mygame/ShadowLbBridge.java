/*
 * Records LbBridge's three native calls in NativeGame.calls.
 */
package mygame;

import jp.syvoto.bridge.LbBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Part of the native game stand-in (see NativeGame): LbBridge's native methods. */
@Implements(value = LbBridge.class, isInAndroidSdk = false)
public class ShadowLbBridge {

    @Implementation
    protected void saveMessage(String msg) {
        NativeGame.record("saveMessage", msg);
    }

    @Implementation
    protected void setBase64Image(String data) {
        NativeGame.record("setBase64Image", data);
    }

    @Implementation
    protected void touchBackBtn() {
        NativeGame.record("touchBackBtn");
    }
}
