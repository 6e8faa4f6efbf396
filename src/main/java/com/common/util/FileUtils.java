/*
 * Hands out absolute paths of the app's folders on external storage through one lazily created
 * shared instance, and adds small file helpers. Each path getter goes through getDir, so asking
 * for a path also makes the folder exist.
 */
package com.common.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 应用在外部存储上的目录，目录在第一次取用时创建。
 */
public class FileUtils {

    private static final String APP_DIR = "wawa";

    /**
     * Volatile so the double-checked lock in getInst sees a fully constructed instance from any
     * thread.
     */
    private static volatile FileUtils INSTANCE = null;

    private FileUtils() {
    }

    public static FileUtils getInst() {
        if (INSTANCE == null) {
            synchronized (FileUtils.class) {
                if (INSTANCE == null)
                    INSTANCE = new FileUtils();
            }
        }
        return INSTANCE;
    }

    private String getDir(String name) {
        // mkdirs creates missing parents too, so the gif cache call also makes the cache folder;
        // the path is returned whatever mkdirs reports.
        File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR + "/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getWawaLogPath() {
        return getDir("log");
    }

    public String getWawaPhotoPath() {
        return getDir("photo");
    }

    public String getPhotoTempPath() {
        return getDir("temp");
    }

    public String getPhotoSavedPath() {
        return getDir("saved");
    }

    public String getGifCachePath() {
        return getDir("cache/gif");
    }

    public String getCacheDir() {
        return getDir("cache");
    }

    public boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public boolean delete(File file) {
        return file.delete();
    }

    public void writeSimpleString(File file, String text) throws IOException {
        // A FileOutputStream opened without append replaces any earlier content of the file.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }
}
