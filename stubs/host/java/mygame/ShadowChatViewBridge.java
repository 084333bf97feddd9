/*
 * Records each of ChatViewBridge's native calls, with its arguments, in NativeGame.calls instead
 * of reaching the native game.
 */
package mygame;

import jp.syvoto.legion.chat.ChatViewBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Part of the native game stand-in (see NativeGame): ChatViewBridge's native methods. */
@Implements(value = ChatViewBridge.class, isInAndroidSdk = false)
public class ShadowChatViewBridge {

    @Implementation
    protected static void nativeChatClose() {
        NativeGame.record("chatClose");
    }

    @Implementation
    protected static void nativeGetChatInfo(int chatId, int n) {
        NativeGame.record("getChatInfo", chatId, n);
    }

    @Implementation
    protected static void nativeSePlay(String name) {
        NativeGame.record("sePlay", name);
    }

    @Implementation
    protected static void nativeGetStampInfo() {
        NativeGame.record("getStampInfo");
    }

    @Implementation
    protected static void nativeSendChatComment(String text, String stamp, boolean isRecovery) {
        NativeGame.record("sendChatComment", text, stamp, isRecovery);
    }

    @Implementation
    protected static void nativeUserBlock(int userId) {
        NativeGame.record("userBlock", userId);
    }

    @Implementation
    protected static void nativeWebLink(String url) {
        NativeGame.record("webLink", url);
    }
}
