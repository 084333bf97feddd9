/*
 * Forwards every install-referrer broadcast it receives to the Adjust SDK's AdjustReferrerReceiver
 * by calling its onReceive with the same context and intent.
 */
package jp.syvoto.adjust;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

public class MultipleInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // AdjustReferrerReceiverに中継する
        AdjustReferrerReceiver ar = new AdjustReferrerReceiver();
        ar.onReceive(context, intent);
    }
}
