/*
 * Shows one modal dialog at a time for native code and reports the chosen button back to it. The
 * constructor stores the activity in a static field that both show overloads and the title view
 * need, so it must run first. sDialog marks an open dialog: show returns early while it is set.
 * The shared click listener clears it and then forwards the button index through
 * _onButtonWithIndex to the native onButtonWithIndex on the GL thread.
 */
package jp.syvoto.bridge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import jp.syvoto.AppActivity;
import jp.syvoto.legion.R;

public class NativeWindowHelper {

    public NativeWindowHelper(AppActivity activity) {
        sAppActivity = activity;
    }

    public static void show(final String title, final String msg, final String cancel) {
        // Early exit on the calling thread while a dialog is already open, without posting
        // anything to the UI thread.
        if (sDialog != null) {
            return;
        }

        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second show posted before the first dialog opened is dropped here.
                if (sDialog != null) {
                    return;
                }
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(sAppActivity, R.style.AppTheme_Dialog);
                dlgAlert.setCustomTitle(getTitleView(title));
                dlgAlert.setMessage(msg);
                dlgAlert.setPositiveButton(cancel, sOnClickListener);
                // Not cancelable, so back or an outside tap cannot dismiss it. Only a button
                // clears sDialog and lets the next dialog appear.
                dlgAlert.setCancelable(false);
                sDialog = dlgAlert.create();
                sDialog.show();
            }
        });
    }

    public static void show(final String title, final String msg, final String positive, final String negative) {
        if (sDialog != null) {
            return;
        }

        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sDialog != null) {
                    return;
                }
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(sAppActivity, R.style.AppTheme_Dialog);
                dlgAlert.setCustomTitle(getTitleView(title));
                dlgAlert.setMessage(msg);
                dlgAlert.setPositiveButton(positive, sOnClickListener);
                // Both buttons share the listener, so positive reports index 0 and negative
                // reports index 1.
                dlgAlert.setNegativeButton(negative, sOnClickListener);
                dlgAlert.setCancelable(false);
                sDialog = dlgAlert.create();
                sDialog.show();
            }
        });
    }

    public static void _onButtonWithIndex(final int index) {
        // onClick runs on the UI thread, so the native callback is posted to the GL thread
        // instead.
        sAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onButtonWithIndex( index );
            }
        });
    }

    private static TextView getTitleView(final String title) {
        TextView textView = new TextView(sAppActivity);
        textView.setText(title);
        textView.setTextSize( 20f );
        textView.setTextColor( Color.rgb( 0, 0, 160 ));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        return textView;
    }

    private static DialogInterface.OnClickListener sOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int index) {
            // The null check ignores a click that arrives after the dialog was cleared. sDialog is
            // cleared before the index is sent, so a show made in response to the callback is
            // accepted.
            if (sDialog != null) {
                sDialog.hide();
                sDialog = null;
                // ボタン定数（-1, -2）を 0 始まりのインデックスに変換
                _onButtonWithIndex(-index - 1);
            }
        }
    };

    private static native void onButtonWithIndex(final int index);
    private static AlertDialog sDialog;
    private static AppActivity sAppActivity;

}
