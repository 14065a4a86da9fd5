/*
 * Gives the app's cache directory as a path string. It uses external storage when that exists and
 * internal storage otherwise.
 */
package cn.garretix.doudou.util;

import java.io.File;

import cn.garretix.doudou.App;

public class FileUtils {

    /**
     * 应用的缓存目录，优先外部存储，以 "/" 结尾。
     */
    public static String getCachePath() {
        File dir = App.getInstance().getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is not available, and in that
        // case the internal cache is used.
        if (dir == null) {
            dir = App.getInstance().getCacheDir();
        }
        return dir.getAbsolutePath() + "/";
    }
}
