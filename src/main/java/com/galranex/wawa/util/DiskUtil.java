/*
 * Recursively removes every file from a directory tree while leaving all directories in place.
 */
package com.galranex.wawa.util;

import java.io.File;

public class DiskUtil {

    /**
     * 删除目录下的所有文件（含子目录中的文件），保留目录本身。
     */
    public static void deleteFilesNoDirectory(File dir) {
        // Returns when dir is null or cannot be listed. The result of each delete call is not
        // checked.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesNoDirectory(file);
            } else {
                file.delete();
            }
        }
    }
}
