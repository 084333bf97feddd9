/*
 * Keeps all its state in static fields. Setters store one listener of each kind, and each answer
 * is posted to the main looper, so listeners run only when that looper does. The posted answer to
 * connect sets the connected flag, which commit, setGUID, the offer wall and getBanner then use.
 * The offer flag comes from a non-empty offerId, and the first success sets a random UUID as the
 * Noah ID.
 */
package jp.noahapps.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.UUID;

/**
 * Stand-in for the Noah ads and offer-wall SDK (a remote ad service, not rebuilt here). It answers
 * through the listeners, on the main looper, as a reachable service would: 900 for success, 901
 * for a failure. A test may make the service unreachable or give the user rewards.
 */
public class Noah {

    public interface OnBannerListener { void onBanner(int result); }
    public interface OnBannerViewListener { void onBannerView(int result, View view); }
    public interface OnCommittedListener { void onCommit(int result, String actionId); }
    public interface OnConnectedListener { void onConnect(int result); }
    public interface OnRewardViewListener { void onRewardView(int result, View view); }
    public interface OnGUIDListener { void onGUID(int result); }

    private static final int SUCCESS = 900;
    private static final int FAILURE = 901;

    /** Whether the service answers; a test may turn it off. */
    public static boolean reachable = true;
    /** Rewards waiting for the user; a test may give some. */
    public static int rewardNum = 0;

    public static int connectCount = 0;
    public static int offerWallOpened = 0;
    public static String guid = null;
    public static boolean paused = false;

    private static OnBannerListener sBanner;
    private static OnBannerViewListener sBannerView;
    private static OnCommittedListener sCommitted;
    private static OnConnectedListener sConnected;
    private static OnRewardViewListener sRewardView;
    private static OnGUIDListener sGUID;

    private static Context sContext;
    private static boolean sConnected_ = false;
    private static boolean sOfferFlag = false;
    private static String sNoahId = "";
    private static String sLastError = "";
    private static View sBannerShown = null;

    public static void setOnBannerListener(OnBannerListener l) { sBanner = l; }
    public static void setOnBannerViewListener(OnBannerViewListener l) { sBannerView = l; }
    public static void setOnCommittedListener(OnCommittedListener l) { sCommitted = l; }
    public static void setOnConnectedListener(OnConnectedListener l) { sConnected = l; }
    public static void setOnRewardViewListener(OnRewardViewListener l) { sRewardView = l; }
    public static void setOnGUIDListener(OnGUIDListener l) { sGUID = l; }

    public static void setDebugMode(boolean debug) {
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void connect(Context context, String appId, String secretKey, int mode, final String offerId) {
        connectCount++;
        sContext = context;
        paused = false;
        // Success needs both reachable and a non-null context; the error message is set at once,
        // while the connected flag waits for the posted answer.
        final boolean ok = reachable && context != null;
        sLastError = ok ? "" : "service unreachable";
        answer(new Runnable() {
            public void run() {
                sConnected_ = ok;
                if (ok) {
                    sOfferFlag = offerId != null && !offerId.isEmpty();
                    if (sNoahId.isEmpty()) {
                        sNoahId = UUID.randomUUID().toString();
                    }
                }
                if (sConnected != null) {
                    sConnected.onConnect(ok ? SUCCESS : FAILURE);
                }
            }
        });
    }

    public static boolean isConnect() {
        return sConnected_;
    }

    public static void commit(final String actionId) {
        answer(new Runnable() {
            public void run() {
                if (sCommitted != null) {
                    sCommitted.onCommit(sConnected_ ? SUCCESS : FAILURE, actionId);
                }
            }
        });
    }

    public static void setGUID(String userGuid) {
        guid = userGuid;
        answer(new Runnable() {
            public void run() {
                if (sGUID != null) {
                    sGUID.onGUID(sConnected_ ? SUCCESS : FAILURE);
                }
            }
        });
    }

    public static void startOfferActivity(String userGuid, int mode) {
        if (sConnected_) {
            offerWallOpened++;
        }
    }

    public static int getRewardNum() {
        return rewardNum;
    }

    public static void setRewardEffect(int effect) {
    }

    public static void getRewardView() {
        if (rewardNum <= 0 || sContext == null) {
            return;
        }
        rewardNum = 0;
        final TextView view = label("Reward", Color.rgb(255, 193, 7));
        answer(new Runnable() {
            public void run() {
                if (sRewardView != null) {
                    sRewardView.onRewardView(SUCCESS, view);
                }
            }
        });
    }

    public static boolean getOfferFlag() {
        return sOfferFlag;
    }

    public static void setBannerEffect(int effect) {
    }

    public static View getBanner(int type) {
        if (!sConnected_ || sContext == null) {
            return null;
        }
        sBannerShown = label("AD", Color.rgb(46, 125, 50));
        return sBannerShown;
    }

    public static void closeBanner() {
        if (sBannerShown != null && sBannerShown.getParent() != null) {
            ((ViewGroup) sBannerShown.getParent()).removeView(sBannerShown);
        }
        sBannerShown = null;
    }

    public static void onPause() {
        paused = true;
    }

    public static String getLastErrorMessage() {
        return sLastError;
    }

    public static String getNoahID() {
        return sNoahId;
    }

    private static TextView label(String text, int color) {
        TextView view = new TextView(sContext);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setPadding(16, 8, 16, 8);
        return view;
    }
}
