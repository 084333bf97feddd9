package jp.syvoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import mygame.NativeGame;

/** Starts AppActivity as Android's launcher does, for the tests. */
public final class Launch {

    private Launch() {
    }

    /** Launches AppActivity from the launcher intent, lets it settle and clears the game's calls. */
    public static AppActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static AppActivity launch(Intent intent) {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        idle();
        NativeGame.calls.clear();
        return activity;
    }

    /** Runs what is queued on the main looper (the UI and, here, the game's thread). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the latest dialog, lets the tap's work run and gives the dialog. */
    public static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }
}
