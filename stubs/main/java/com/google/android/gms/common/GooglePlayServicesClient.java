package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for the Play services client callbacks (the Play games sign-in service is not rebuilt
 * here); ConnectionResult is the real one.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
