/*
 * Tracks in one static flag whether write access to external storage has been granted, and drives
 * the runtime permission request through a chain of dialogs. checkPermission does nothing once the
 * flag is true. Otherwise, on API 23 and later without the grant, it shows a rationale dialog, a
 * one-time introductory dialog, or the system request. The system's answer has to be forwarded to
 * onRequestPermissionsResult, which sets the flag or shows a rationale or can't-play dialog. The
 * OK buttons of the dialogs loop back into checkPermission or a fresh request, so the user stays
 * in the flow until access is granted or the activity is finished.
 */
package jp.syvoto.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import jp.syvoto.AppActivity;
import jp.syvoto.legion.R;

public class PermissionHelper {

    /**
     * The only permission this class checks and requests.
     */
    private static final String REQUIRED_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Passed with every request; onRequestPermissionsResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_CODE = 20160201;

    /**
     * Becomes true once access is confirmed; nothing shown here sets it back to false after that.
     */
    private static boolean sPermission = false;

    /**
     * Keeps the introductory dialog to at most one showing per process.
     */
    private static boolean sStartInfomation = false;

    /**
     * Synchronized together with setPermission, so a thread reading the flag sees the latest
     * write.
     */
    public static synchronized boolean hasPermission() {
        return sPermission;
    }

    private static synchronized void setPermission( boolean permission ) {
        sPermission = permission;
    }

    /**
     * Example on API 23 without the grant and with no rationale needed: the first call shows the
     * intro dialog; tapping OK calls this again, which now reaches requestPermissions because the
     * intro flag is set.
     */
    public static void checkPermission( Activity activity )
    {
        // 権限チェック
        if ( hasPermission() == false ) {
            setPermission(false);
            // checkSelfPermission exists only from API 23; on older versions permissions are
            // granted at install, so the else branch marks access as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(REQUIRED_PERMISSION)) {
                // 権限がなく説明が必要な場合
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, REQUIRED_PERMISSION)) {
                    showExplanationDialog(activity);
                }
                // 最初の確認の時
                else if (sStartInfomation == false) {
                    showFirstInformationDialog(activity);
                    // show() does not block, so the flag is already true when OK re-enters
                    // checkPermission.
                    sStartInfomation = true;
                }
                // 権限要求
                else {
                    // PERMISSION_GRANTED : 0
                    // PERMISSION_DENIED  : -1
                    ActivityCompat.requestPermissions(activity, new String[]{REQUIRED_PERMISSION}, REQUEST_CODE);
                }
            }
            else {
                // 既に許可されている場合
                setPermission(true);
            }
        }
    }

    public static void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        // An empty result means the request was interrupted; the flag stays false, so a later
        // checkPermission asks again.
        if (grantResults.length == 0) {
            return;
        }

        if (requestCode == REQUEST_CODE) {
            // The callback receives no activity, so the dialogs use the one AppActivity provides.
            final Activity activity = AppActivity.getActivity();
            // The first denied entry decides the outcome; with a single permission requested there
            // is normally one entry.
            for (int i = 0; i < grantResults.length; i++) {
                // 拒否
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 権限がなく説明が必要な場合
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, REQUIRED_PERMISSION)) {
                        showExplanationDialog(activity);
                        return;
                    }
                    // 永久拒否された場合
                    else {
                        showCantPlayDialog(activity);
                        return;
                    }
                }
            }

            // 許可
            setPermission(true);
        }
    }

    private static void showFirstInformationDialog(final Activity activity )
    {
        // Non-cancelable, so OK is the only way out and the flow always continues.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("このアプリではアカウントデータ保護のためストレージにデータを保存します。\n開始するには、ストレージへのアクセスを許可してください。");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 権限チェック
                checkPermission( activity );
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * 説明ダイアログの表示
     */
    private static void showExplanationDialog( final Activity activity )
    {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("このアプリではアカウントデータ保護のため、ストレージへのアクセスを許可しないとプレイできません。\n許可をお願い致します。");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 再度権限申請
                ActivityCompat.requestPermissions(activity, new String[]{REQUIRED_PERMISSION}, REQUEST_CODE);
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * プレイできないダイアログ
     */
    private static void showCantPlayDialog( final Activity activity ) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("ストレージへのアクセス権限がないためプレイできません。\nアプリ情報からストレージへのアクセスを許可してください。");

        // アプリ情報へ
        alertDialogBuilder.setPositiveButton("アプリ情報", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // アプリ情報画面を開く
                String packageName = "package:" + activity.getPackageName();
                // A "package:" URI opens this app's own details screen in system settings.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(packageName));
                activity.startActivity(intent);
            }
        });

        // 終了
        alertDialogBuilder.setNegativeButton("終了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Finishing the activity is the only exit when the user refuses to go to settings.
                activity.finish();
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
}
