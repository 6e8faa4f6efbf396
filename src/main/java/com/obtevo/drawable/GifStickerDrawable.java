/*
 * A GIF drawable from the android-gif-drawable library that also serves as a FeatherDrawable
 * sticker. Every constructor simply forwards its source to GifDrawable, which decodes it and may
 * throw IOException. On top of that it keeps a minimum width and height, used to check whether a
 * proposed rectangle is large enough, and reports its current size as the GIF's intrinsic size.
 * Both minimums start at 0, so until setMinSize is called any rectangle with non-negative width
 * and height passes.
 */
package com.obtevo.drawable;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import pl.droidsonroids.gif.GifDrawable;

public class GifStickerDrawable extends GifDrawable implements FeatherDrawable {

    /**
     * Lower bounds for validateSize, set only through setMinSize.
     */
    private float minWidth = 0;

    private float minHeight = 0;

    public GifStickerDrawable(@Nullable ContentResolver contentResolver, @NonNull Uri uri) throws IOException {
        super(contentResolver, uri);
    }

    public GifStickerDrawable(@NonNull AssetFileDescriptor afd) throws IOException {
        super(afd);
    }

    public GifStickerDrawable(@NonNull AssetManager assets, @NonNull String assetName) throws IOException {
        super(assets, assetName);
    }

    public GifStickerDrawable(@NonNull Resources res, @DrawableRes @RawRes int id) throws Resources.NotFoundException, IOException {
        super(res, id);
    }

    public GifStickerDrawable(@NonNull File file) throws IOException {
        super(file);
    }

    public GifStickerDrawable(@NonNull FileDescriptor fd) throws IOException {
        super(fd);
    }

    public GifStickerDrawable(@NonNull InputStream stream) throws IOException {
        super(stream);
    }

    public GifStickerDrawable(@NonNull String filePath) throws IOException {
        super(filePath);
    }

    public GifStickerDrawable(@NonNull ByteBuffer buffer) throws IOException {
        super(buffer);
    }

    public GifStickerDrawable(@NonNull byte[] bytes) throws IOException {
        super(bytes);
    }

    @Override
    public boolean validateSize(RectF rectF) {
        // Both bounds are inclusive; with a 50x50 minimum, a 50x50 rect passes but a 50x40 rect
        // fails on height.
        return rectF.width() >= minWidth && rectF.height() >= minHeight;
    }

    @Override
    public void setMinSize(float width, float height) {
        // Values are stored unchecked; zero or negative values make that dimension always pass for
        // non-negative rects.
        this.minWidth = width;
        this.minHeight = height;
    }

    @Override
    public float getMinWidth() {
        return this.minWidth;
    }

    @Override
    public float getMinHeight() {
        return this.minHeight;
    }

    @Override
    public float getCurrentWidth() {
        // Intrinsic GIF width, not the drawing bounds, so scaling via setBounds does not change
        // it.
        return getIntrinsicWidth();
    }

    @Override
    public float getCurrentHeight() {
        return getIntrinsicHeight();
    }
}
