/*
 * Writes a bitmap to a file as a full-quality JPEG, creating the folder first. Failure is reported
 * by returning null rather than by throwing.
 */
package com.galranex.wawa.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {
    private static final String TAG = "ImageTools";

    /**
     * 把图片以 JPEG 保存为 dirPath/fileName，返回该文件；保存失败时返回 null。
     */
    public static File savePhotoToSDCard(Bitmap photoBitmap, String dirPath, String fileName) {
        File dir = new File(dirPath);
        // The result of mkdirs is not checked. If the folder is still missing, opening the stream
        // throws FileNotFoundException, an IOException, and the method returns null.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File photoFile = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(photoFile);
            // Quality 100 is the highest JPEG setting. An existing file with the same name is
            // overwritten, because the stream is opened without append.
            if (!photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                Log.e(TAG, "Save photo failed: " + photoFile);
                return null;
            }
            out.flush();
            return photoFile;
        } catch (IOException e) {
            Log.e(TAG, "Save photo failed: " + photoFile, e);
            return null;
        } finally {
            // Runs on every exit path, including both null returns. A failed close is ignored
            // because the result has already been decided.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
