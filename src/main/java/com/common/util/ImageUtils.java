/*
 * Static bitmap helpers: bounds-only and sampled decoding with EXIF rotation, shrinking by side
 * length or by JPEG size, saving JPEG or raw bytes, async loading from content URIs, grouping
 * media store images into albums, and attaching GIF stickers. The three public static bitmaps are
 * shared state that any class can read or set, and recyleSavedBitMap clears them. File decoding
 * and LoadImageTask both choose their reduction through sampleSize.
 */
package com.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;

import com.galranex.wawa.R;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.paster.PasterBasicElement;
import com.galranex.wawa.model.paster.PasterGifElement;
import com.galranex.wawa.view.GifView;
import com.galranex.wawa.view.GifViewLayout;
import com.privania.app.model.Album;
import com.privania.app.model.PhotoItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 图片的解码、压缩、保存，以及相机各界面之间传递的位图。
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Target side for asyncLoadSmallImage; sampling keeps both sides at or above it when the
     * source is large enough.
     */
    private static final int SMALL_IMAGE_SIZE = 300;

    // 处理后的照片 / 加标签的照片 / 加标签和水印的照片
    public static Bitmap holdBitMap;
    public static Bitmap savedBitMap;
    public static Bitmap savedWaterBitMap;

    public interface LoadImageCallback {
        void callback(Bitmap result);
    }

    /**
     * holdBitMap is only dropped, not recycled, so the bitmap it pointed to stays usable wherever
     * else it is referenced; afterwards all three fields are null.
     */
    public static void recyleSavedBitMap() {
        if (savedBitMap != null) {
            savedBitMap.recycle();
        }
        if (savedWaterBitMap != null) {
            savedWaterBitMap.recycle();
        }
        holdBitMap = null;
        savedBitMap = null;
        savedWaterBitMap = null;
    }

    /**
     * 降低 JPEG 质量，必要时缩小尺寸，直到大约 maxKb 千字节。
     */
    public static Bitmap compress(Bitmap image, double maxKb) {
        Bitmap bitmap = image;
        // Quality steps 90, 70, 50, 30; only once it is down to 30 does each further pass shrink
        // the bitmap to 70% per side, e.g. 1000x800 to 700x560.
        int quality = 90;
        byte[] data = toJpeg(bitmap, quality);
        // maxKb is compared in bytes, so 200 means 204800 bytes.
        while (data.length > maxKb * 1024) {
            if (quality > 30) {
                quality -= 20;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 7 / 10),
                        Math.max(1, bitmap.getHeight() * 7 / 10), true);
            }
            data = toJpeg(bitmap, quality);
        }
        // Returns a decode of the last JPEG, a new bitmap carrying its artifacts, even when the
        // first pass already fit.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 等比缩小，使最长边不超过 maxSide 像素。
     */
    public static Bitmap compress(Bitmap image, int maxSide) {
        // Example: 4000x3000 with maxSide 1000 gives scale 0.25 and 1000x750; the input itself is
        // returned when it already fits.
        int longest = Math.max(image.getWidth(), image.getHeight());
        if (longest <= maxSide) {
            return image;
        }
        float scale = (float) maxSide / longest;
        return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true);
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * Only bounds are read, so no pixel memory is allocated; outWidth and outHeight carry the size
     * and are not positive when the file cannot be decoded.
     */
    public static BitmapFactory.Options getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static boolean isSquare(String path) {
        BitmapFactory.Options options = getImageSize(path);
        return options.outWidth > 0 && options.outWidth == options.outHeight;
    }

    /**
     * 按 width x height 采样解码，并按 EXIF 方向旋转。
     */
    public static Bitmap decodeBitmapWithOrientation(String path, int width, int height) {
        BitmapFactory.Options options = getImageSize(path);
        // Sampling is chosen against the stored, unrotated size, so for a 90 or 270 degree image
        // the bounds are checked against the sideways dimensions.
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degree = readDegree(path);
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 同上，但结果不超过 maxWidth x maxHeight。
     */
    public static Bitmap decodeBitmapWithOrientationMax(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = decodeBitmapWithOrientation(path, maxWidth, maxHeight);
        // Sampling only reaches the largest power of two that still covers the bounds, so the
        // result often needs a further scale.
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        // The smaller ratio fits both sides: 2000x1500 into 1000x1000 gives min(0.5, 0.67) = 0.5
        // and 1000x750.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    // 最大的 2 的幂，使采样后仍不小于 width x height
    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        // Example: 4000x3000 asked for 300x300 doubles up to 8 (500x375), since 16 would give 250,
        // below 300. A non-positive bound leaves 1.
        int sampleSize = 1;
        while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static int readDegree(String path) {
        // Only the three pure rotations map to degrees; mirrored orientations, a missing tag or an
        // unreadable file all give 0.
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 保存为 JPEG。isDirectory 为 true 时 path 是目录，文件名按时间生成；否则 path 就是文件。
     * 返回文件的绝对路径。
     */
    public static String saveToFile(String path, boolean isDirectory, Bitmap bitmap) throws IOException {
        // The name is the current time in milliseconds, so two saves into one folder within the
        // same millisecond write the same file.
        File file = isDirectory ? new File(path, System.currentTimeMillis() + ".jpg") : new File(path);
        // Creates the folder chain; path must have a parent, since getParentFile is null for a
        // bare file name.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * 缓存文件名与 GifDataDownloader 检查缓存时用的相同：url 的 MD5。
     */
    public static String saveCacheGifToFile(String url, byte[] data) throws IOException {
        // The gif cache folder path is absolute, so getPath returns an absolute path; an existing
        // file for the same url is overwritten.
        File file = new File(FileUtils.getInst().getGifCachePath(), MD5Util.getMD5(url));
        writeBytes(file, data);
        return file.getPath();
    }

    public static boolean saveRawByteImageData(String path, byte[] data) {
        try {
            // Unlike saveToFile, no parent folder is created here, so a missing folder shows up as
            // a false return.
            writeBytes(new File(path), data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Save failed: " + path, e);
            return false;
        }
    }

    private static void writeBytes(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static void asyncLoadImage(Context context, Uri uri, LoadImageCallback callback) {
        new LoadImageTask(context, uri, 0, callback).execute();
    }

    public static void asyncLoadSmallImage(Context context, Uri uri, LoadImageCallback callback) {
        new LoadImageTask(context, uri, SMALL_IMAGE_SIZE, callback).execute();
    }

    // 在后台线程解码，在 UI 线程回调；size 为 0 时按原尺寸解码
    private static class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private final Context context;
        private final Uri uri;
        private final int size;
        private final LoadImageCallback callback;

        LoadImageTask(Context context, Uri uri, int size, LoadImageCallback callback) {
            // The application context outlives the caller, so a running task keeps no reference to
            // an activity.
            this.context = context.getApplicationContext();
            this.uri = uri;
            this.size = size;
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A positive size needs two passes: the first reads only bounds to pick
                // inSampleSize, the second decodes pixels.
                if (size > 0) {
                    options.inJustDecodeBounds = true;
                    decode(options);
                    options.inSampleSize = sampleSize(options, size, size);
                    options.inJustDecodeBounds = false;
                }
                return decode(options);
            } catch (IOException e) {
                Log.e(TAG, "Load image failed: " + uri, e);
                return null;
            }
        }

        private Bitmap decode(BitmapFactory.Options options) throws IOException {
            // Each pass opens a new stream, because decoding consumes the one it reads.
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The callback gets null on an IOException or when the stream is not a decodable
            // image.
            callback.callback(bitmap);
        }
    }

    /**
     * 扫描媒体库中的图片，按所在目录分成相册（最新的在前）；keys 依次收到各相册的目录。
     * bucketId 不为 0 时只取该相册。
     */
    public static Map<String, Album> findGalleries(Context context, List<String> keys, long bucketId) {
        // Insertion order plus the newest-first query puts albums in the order of their newest
        // image, and each album's photos newest first.
        Map<String, Album> albums = new LinkedHashMap<String, Album>();
        String selection = bucketId == 0 ? null : MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] selectionArgs = bucketId == 0 ? null : new String[]{String.valueOf(bucketId)};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_ADDED},
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return albums;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                // Albums are keyed by parent folder path, so two folders with the same display
                // name stay separate.
                String folder = new File(path).getParent();
                Album album = albums.get(folder);
                if (album == null) {
                    String title = cursor.getString(1);
                    // Falls back to the folder's own name when the media store gives no bucket
                    // name.
                    album = new Album(title != null ? title : new File(folder).getName(),
                            new ArrayList<PhotoItem>());
                    albums.put(folder, album);
                    // keys gets each folder once, when its album is first created, in the same
                    // order as the map.
                    keys.add(folder);
                }
                album.getPhotos().add(new PhotoItem(path, cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        return albums;
    }

    /**
     * 加入一个 GIF 贴纸：视图先加入，下载完成后再设置 GifDrawable。
     */
    public static void addGif(Context context, GifViewLayout gifViewLayout, PasterBasicElement element) {
        // Inflated without a parent, so its layout params come from the later addView.
        final GifView gifView = (GifView) LayoutInflater.from(context).inflate(R.layout.gif_item, null);
        gifView.setTag(element);
        // The view is added at once without an image; the drawable is set only when the download
        // reports success, and a file GifDrawable cannot open leaves the view empty.
        GifDataDownloader.getInstance().get(element.getImgURL(), new GifDownloadDelegator() {
            @Override
            public void onSuccess(String filePath) {
                try {
                    gifView.setImageDrawable(new GifDrawable(new File(filePath)));
                } catch (IOException e) {
                    Log.e(TAG, "Bad gif: " + filePath, e);
                }
            }
        });
        gifViewLayout.addView(gifView);
    }

    public static void addGifs(Context context, Timeline timeline, GifViewLayout gifViewLayout) {
        // Clearing first means a repeated call replaces the stickers instead of stacking them; a
        // null list leaves the layout empty.
        gifViewLayout.removeAllViews();
        List<PasterGifElement> gifPasterList = timeline.getGifPasterList();
        if (gifPasterList != null) {
            for (PasterGifElement element : gifPasterList) {
                addGif(context, gifViewLayout, element);
            }
        }
    }
}
