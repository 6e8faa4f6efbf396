// Part of the TuSDK stand-in: albums and photos read from MediaStore, newest first.
package org.lasque.tusdk.impl.components.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lasque.tusdk.core.utils.sqllite.AlbumSqlInfo;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

final class MediaStoreAlbums {

    private MediaStoreAlbums() {
    }

    /** One entry per bucket, in the order of each bucket's newest photo. */
    static List<AlbumSqlInfo> albums(Context context) {
        Map<Long, AlbumSqlInfo> albums = new LinkedHashMap<Long, AlbumSqlInfo>();
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME}, null, null, Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    AlbumSqlInfo album = albums.get(cursor.getLong(0));
                    if (album == null) {
                        album = new AlbumSqlInfo();
                        album.id = cursor.getLong(0);
                        album.title = cursor.getString(1);
                        albums.put(album.id, album);
                    }
                    album.total++;
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<AlbumSqlInfo>(albums.values());
    }

    static List<ImageSqlInfo> photos(Context context, AlbumSqlInfo album) {
        List<ImageSqlInfo> photos = new ArrayList<ImageSqlInfo>();
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID, Media.DATA, Media.ORIENTATION}, Media.BUCKET_ID + "=?",
                new String[]{String.valueOf(album.id)}, Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ImageSqlInfo photo = new ImageSqlInfo();
                    photo.id = cursor.getLong(0);
                    photo.path = cursor.getString(1);
                    photo.orientation = cursor.getInt(2);
                    photos.add(photo);
                }
            } finally {
                cursor.close();
            }
        }
        return photos;
    }
}
