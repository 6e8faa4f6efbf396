/*
 * Acts as the device's media store for tests. install registers this provider under the MediaStore
 * authority, and addPhoto writes a JPEG file and inserts its row through the content resolver.
 * query later hands those rows back to whoever reads the store. Rows live only in this provider
 * instance, in insertion order. A query returns every stored row with just the requested columns,
 * and it ignores selection, arguments and sort order. call answers any method name with a file
 * URI, built from its argument path, under EXTRA_STREAM.
 */
package com.galranex.wawa;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: the device's media store. It keeps the image rows inserted into it, and as the
 * media scanner leaves a file handed to the camera where the app named it.
 */
public class MediaHost extends ContentProvider {
    /**
     * Rows in insertion order; insert derives each row's returned id from this list's size.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    public static void install() {
        // Must run before addPhoto, because addPhoto's insert goes through the resolver to
        // whichever provider holds this authority.
        Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
    }

    /** Writes a photo into the folder and inserts its row, as the device's scanner would. */
    public static String addPhoto(String folder, int width, int height) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // The folder sits under the app's external files directory, and mkdirs creates it on the
        // first photo of a folder.
        File dir = new File(app.getExternalFilesDir(null), "DCIM/" + folder);
        dir.mkdirs();
        // The name carries only the width, so a second photo of the same width in the same folder
        // overwrites the file but still adds a second row.
        File photo = new File(dir, "photo" + width + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getPath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        // DATE_ADDED is kept in seconds, hence the division of the millisecond clock.
        row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return photo.getPath();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A column a row never stored comes back null, since ContentValues.get returns
                // null for a missing key.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // The id is the row count after adding, so the third insert returns the given URI with
        // "/3" appended.
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // Whatever method is asked for, the argument is taken as a file path and returned as a
        // file URI.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
