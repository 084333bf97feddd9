package jp.syvoto.config;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.syvoto.bridge.LbBridge;

/**
 * Reads the account data that the game keeps in files on the external storage.
 */
public class UserIdHelper {

    private static final String USER_ID_FILE = "USER_ID_FBA9X88MAE";

    // ユーザーID
    public static String _get() {
        return loadExternalFile(USER_ID_FILE);
    }

    /**
     * 外部ストレージのファイルを読み込む
     * @param name ファイル名
     * @return ファイルの内容. 読み込めない場合は ""
     */
    public static String loadExternalFile(String name) {
        try (InputStream in = new FileInputStream(LbBridge.getExternalStoragePath() + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int size;
            while ((size = in.read(buffer)) > 0) {
                out.write(buffer, 0, size);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
