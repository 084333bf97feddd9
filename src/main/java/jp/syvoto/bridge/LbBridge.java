/*
 * Exposes static helpers that native game code calls for platform work: quitting, clipboard,
 * device and app info, opening links, screenshots, screen sleep, permissions, SmartBeat logs,
 * receipt logging and storage paths. Many helpers go through AppActivity's static activity, and
 * the ones that touch the window or start activities post their work to the UI thread. The
 * singleton matters only for the native methods: its constructor loads the MyGame library.
 * Directory listings come back as comma-joined name strings.
 */
package jp.syvoto.bridge;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import com.smrtbeat.SmartBeat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jp.syvoto.AppActivity;
import jp.syvoto.permission.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LbBridge {

    // メッセージをネイティブ側に保存
    public native void saveMessage(final String msg);

    // base64画像を設定
    public native void setBase64Image(String data);

    // バックボタン押下をネイティブ側に通知
    public native void touchBackBtn();

    // インスタンス取得
    public static LbBridge getInstance() {
        // Lazy creation means the first call constructs the instance and thereby loads the native
        // library; later calls return the same object.
        if (smInstance == null) {
            smInstance = new LbBridge();
        }
        return smInstance;
    }
    // コンストラクタ外部から生成禁止
    LbBridge() {
        // Loading here binds the native methods declared above, so any instance already has them
        // bound before they can be called.
        System.loadLibrary("MyGame");
    }

    // インスタンス
    private static LbBridge smInstance = null;

    // java側からapp終了
    public static void appEnd() {
        // From Lollipop, finishAndRemoveTask also drops the task from the recents list. Both
        // branches then end the process with System.exit, so nothing after this call runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppActivity.getActivity().finishAndRemoveTask();
            System.exit(0);

        } else {
            AppActivity.getActivity().finish();
            System.exit(0);
        }
    }

    // クリップボードにコピー
    public static void copyToClipboard(final String str) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager manager = (ClipboardManager) AppActivity.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText(str, str);
                manager.setPrimaryClip(data);
            }
        });
    }

    // android端末名
    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }

    // 端末のAndroidバージョン
    public static int getOsVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    // クライアント動作しているアプリ自身のバージョンを取得
    public static String getClientVersion() {
        PackageManager pm = AppActivity.getActivity().getPackageManager();
        // Stays an empty string if the package lookup fails, so callers get "" on that path.
        String versionName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(AppActivity.getActivity().getPackageName(), PackageManager.GET_META_DATA);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // google
    public static void googleConnect() {
        AppActivity.googleConnect();
    }
    public static void googleUnlockAchievement(final String id) {
        AppActivity.googleUnlockAchievement(id);
    }


    // ブラウザ開く
    public static void openBrowserWithUrl(final String url) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A URL that no installed app can open throws ActivityNotFoundException, which is
                // only printed, so the call does nothing visible.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    AppActivity.getActivity().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // line
    public static void openLineApp(final String url) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no app handles the link, the fallback opens the store page through
                // openBrowserWithUrl, which posts one more runnable to the UI thread.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    AppActivity.getActivity().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // LINEがインストールされていない場合は、プレイストアの画面へ
                    String urlOnGooglePlay = "https://play.google.com/store/apps/details?id=jp.naver.line.android";
                    openBrowserWithUrl(urlOnGooglePlay);
                }
            }
        });
    }

    // スクリーンショットを取る
    public static boolean capture(String filename) {
        return AppActivity.getActivity().capture(filename);
    }

    /**
     * スリープオプションの設定.
     *
     * @param flag trueでスリープを許可、falseで画面を常時点灯
     */
    public static void setSleepOpetion (final boolean flag) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The flag affects only this activity's window, and only while that window is
                // visible.
                if(flag) {
                    AppActivity.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    AppActivity.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    // パーミッション確認
    public static boolean hasPermission() {
        return PermissionHelper.hasPermission();
    }


    /**
     * SmartBeat ログの送信.
     *
     * @param message ログメッセージ
     */
    public static void setSBLog (String message) {
        SmartBeat.log( message );
    }

    /**
     * SmartBeat データログの送信.
     *
     * @param key   キー
     * @param value 値
     */
    public static void setSBLogData(String key, String value) {
        // Each call sends a single-entry map, so several keys need several calls.
        HashMap<String, String> log = new HashMap<String, String>();
        log.put(key, value);
        SmartBeat.addExtraData(log);
    }

    /**
     * Receiptログの保存
     * @param logPlace ログの発生箇所
     * @param info     付加情報
     * @param receipt  レシートのJSON文字列
     * @return 保存した場合はtrue
     */
    public static boolean saveReceiptLog(String logPlace, String info, String receipt) {
        boolean isError = false;
        try {
            final JSONObject json = new JSONObject(receipt);
            // purchaseTime is in milliseconds, and dividing by 1000 gives seconds for comparison
            // with the fixed threshold. Example: 1500000000000 becomes 1500000000, which is below
            // it, so the receipt is saved and true is returned.
            long purchaseTime = json.getLong("purchaseTime") / 1000;
            if (purchaseTime < 1504191600) {
                // {"logPlace":, "info":, "receipt":}
                String message = "{\"logPlace\":" + JSONObject.quote(logPlace) + ",\"info\":" + JSONObject.quote(info) + ",\"receipt\":" + receipt + "}";
                // logPlace and info are quoted as JSON strings, while receipt is embedded raw.
                // That is valid because receipt already parsed as a JSON object above. The
                // combined text goes to the native saveMessage.
                LbBridge.getInstance().saveMessage(message);
                isError = true;
            }
        } catch (JSONException e) {
            // パースエラー
        }
        // A receipt that fails to parse or lacks purchaseTime throws JSONException and returns
        // false. So does any receipt at or above the threshold.
        return isError;
    }

    /**
     * 外部ストレージのパス取得
     * @return 末尾に / を含むパス
     */
    public static String getExternalStoragePath()
    {
        // Uses the shared external storage root; the trailing slash lets callers append a file
        // name directly.
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    public static String getExternalCachePath()
    {
        String data_directory;

        Context m_con = AppActivity.getContext();
        File cache_dir = m_con.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and then an empty
        // string is returned instead of a path.
        if( cache_dir != null )
        {
            data_directory = cache_dir.getAbsolutePath() + "/";
        }
        else
        {
            data_directory = "";
        }
        return data_directory;
    }

    /**
     * 指定されたパスのディレクトリから下にある全ファイル名を取得する. カンマで各ファイル名を区切ったものが返る
     *
     * @param path_to_directory パス（先頭・後尾に / を含まないもの）
     * @param path_to_download_files ダウンロードファイルディレクトリ（末尾に / を含むもの）
     * @return カンマで区切られたファイル名リスト
     */
    private static String fetchFileNamesFromDirectory(String path_to_directory, String path_to_download_files) {
        // An empty download path selects the packaged assets; any other value is treated as a
        // filesystem directory prefix ending in /.
        if (path_to_download_files.isEmpty()) {
            return fetchFileNamesFromAppResourcesDirectory(path_to_directory);
        } else {
            return fetchFileNamesFromDownloadDirectory(path_to_directory, path_to_download_files);
        }
    }

    /**
     * 指定されたパスのディレクトリから下にある全ファイル名を取得する（プロジェクト内Assests用）
     *
     * @param path_to_directory アセット内のディレクトリパス
     * @return カンマで区切られたファイル名リスト
     */
    private static String fetchFileNamesFromAppResourcesDirectory(String path_to_directory) {
        StringBuffer strBuf = new StringBuffer();

        AssetManager asset_manager = AppActivity.getActivity().getResources().getAssets();

        if (asset_manager != null) {
            try {
                // list returns entry names, not full paths. A comma goes before every name except
                // the first, so entries a and b become "a,b". On IOException the trace is printed
                // and whatever was joined so far is returned.
                for (String file_name : asset_manager.list(path_to_directory)) {
                    if(strBuf.length() != 0){
                        strBuf.append(",");
                    }
                    strBuf.append(file_name);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strBuf.toString();
    }

    /**
     * 指定されたパスのディレクトリから下にある全ファイル名を取得する（ダウンロードファイル用）
     *
     * @param path_to_directory パス（先頭・後尾に / を含まないもの）
     * @param path_to_download_files ダウンロードファイルディレクトリ表す文字列（末尾に / を含むもの）
     * @return カンマで区切られたファイル名リスト
     */
    private static String fetchFileNamesFromDownloadDirectory(String path_to_directory, String path_to_download_files) {
        StringBuffer strBuf = new StringBuffer();

        // The download prefix already ends in /, so plain concatenation gives the full path; for
        // example "/x/" plus "img" gives "/x/img".
        File file_path = new File(path_to_download_files + path_to_directory);
        File[] list_file = file_path.listFiles();
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // string, the same result as an empty directory.
        if (list_file != null) {
            for (int idx = 0; idx < list_file.length; idx++) {
                if(idx!=0){
                    strBuf.append(",");
                }
                strBuf.append(list_file[idx].getName());
            }
        }
        return strBuf.toString();
    }
}
