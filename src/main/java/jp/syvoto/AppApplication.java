package jp.syvoto;

import android.app.Application;

import com.smrtbeat.SmartBeat;

public class AppApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Starts the crash-reporting session once per process, before any activity is created, so
        // AppActivity can set the user ID and send pause and resume notices.
        SmartBeat.initAndStartSession(this, "YOUR_SMARTBEAT_API_KEY");
    }

}
