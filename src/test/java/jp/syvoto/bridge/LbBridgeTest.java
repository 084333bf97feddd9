/*
 * Checks, under Robolectric, the static LbBridge calls the game uses: device and storage facts,
 * the file names in a directory, the clipboard, browser and LINE intents, the keep-screen-on flag,
 * crash-report logs and receipt logging. Each test that touches the activity first starts it with
 * Launch.launch. Results are read from platform shadows, from SmartBeat's static logs and
 * extraData, and from NativeGame.calls. The static lists are cleared before use because they are
 * shared across tests.
 */
package jp.syvoto.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import com.smrtbeat.SmartBeat;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import jp.syvoto.AppActivity;
import jp.syvoto.Launch;
import mygame.NativeGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LbBridgeTest {

    /**
     * Calls the private fetchFileNamesFromDirectory by reflection with a null receiver, so that
     * method must be static. Its comma-joined result is sorted here so the assertions do not
     * depend on listing order: "b,a" becomes "a,b". An empty result splits into one empty string
     * and so comes back as "".
     */
    private static String names(String dir, String download) throws Exception {
        Method m = LbBridge.class.getDeclaredMethod("fetchFileNamesFromDirectory", String.class, String.class);
        m.setAccessible(true);
        String[] found = ((String) m.invoke(null, dir, download)).split(",");
        Arrays.sort(found);
        return String.join(",", found);
    }

    @Test
    public void factsForTheGame() throws Exception {
        AppActivity a = Launch.launch();
        assertEquals(Build.MODEL, LbBridge.getDeviceName());
        assertEquals(35, LbBridge.getOsVersion());
        assertEquals("5.1", LbBridge.getClientVersion());
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/", LbBridge.getExternalStoragePath());
        String cache = LbBridge.getExternalCachePath();
        assertEquals(a.getExternalCacheDir().getAbsolutePath() + "/", cache);

        // With an empty second argument the first argument alone locates the directory. The
        // pattern requires exactly eight names in sorted order: loading_circle01.png followed by
        // seven more loading_circle0N.png entries.
        String frames = names("package/native/loading/circle", "");
        assertTrue(frames, frames.matches("loading_circle01\\.png(,loading_circle0\\d\\.png){7}"));
        // The second argument is the download root under which the first argument is looked up, so
        // "d" under cache + "dl/" lists dl/d. The files are created as b then a, so only the
        // helper's sort can make the check read "a,b".
        File dir = new File(cache, "dl/d");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "b").createNewFile());
        assertTrue(new File(dir, "a").createNewFile());
        assertEquals("a,b", names("d", cache + "dl/"));
        // A directory that does not exist yields an empty string rather than an exception.
        assertEquals("", names("missing", cache + "dl/"));
    }

    @Test
    public void systemActions() {
        AppActivity a = Launch.launch();
        LbBridge.copyToClipboard("text");
        ClipboardManager clip = a.getSystemService(ClipboardManager.class);
        assertEquals("text", clip.getPrimaryClip().getItemAt(0).getText().toString());

        LbBridge.openBrowserWithUrl("http://127.0.0.1/page");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/page", view.getDataString());

        String store = "https://play.google.com/store/apps/details?id=jp.naver.line.android";
        shadowOf(a.getApplication()).checkActivities(true);
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(store)), new ResolveInfo());
        LbBridge.openLineApp("line://msg/text/hello");
        // Launch.idle lets any posted work run before the started intent is read.
        Launch.idle();
        assertEquals(store, shadowOf(a).getNextStartedActivity().getDataString());

        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Passing false sets FLAG_KEEP_SCREEN_ON and passing true clears it. The mask isolates
        // that single bit from the window's other flags.
        LbBridge.setSleepOpetion(false);
        assertEquals(keepOn, a.getWindow().getAttributes().flags & keepOn);
        LbBridge.setSleepOpetion(true);
        assertEquals(0, a.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void crashReportLogs() {
        SmartBeat.logs.clear();
        LbBridge.setSBLog("log line");
        LbBridge.setSBLogData("key", "value");
        assertEquals(Collections.singletonList("log line"), SmartBeat.logs);
        assertEquals("value", SmartBeat.extraData.get("key"));
    }

    @Test
    public void receiptLogOnlyBeforeCutoff() throws Exception {
        NativeGame.calls.clear();
        // The three arguments land as JSON under logPlace, info and receipt inside one saveMessage
        // call. The test strips the "saveMessage(" prefix and the closing parenthesis to parse
        // that JSON.
        assertTrue(LbBridge.saveReceiptLog("buy", "info", "{\"purchaseTime\":1504191599999}"));
        String saved = NativeGame.calls.get(0);
        JSONObject message = new JSONObject(saved.substring("saveMessage(".length(), saved.length() - 1));
        assertEquals("buy", message.getString("logPlace"));
        assertEquals("info", message.getString("info"));
        assertEquals(1504191599999L, message.getJSONObject("receipt").getLong("purchaseTime"));

        // A purchaseTime one millisecond later is refused, and so is receipt text that is not
        // JSON. Neither reaches the game, so exactly one recorded call remains.
        assertFalse(LbBridge.saveReceiptLog("buy", "info", "{\"purchaseTime\":1504191600000}"));
        assertFalse(LbBridge.saveReceiptLog("buy", "info", "{bad"));
        assertEquals(1, NativeGame.calls.size());
    }
}
