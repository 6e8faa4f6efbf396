// Stand-in for android-gif-drawable's GifDrawable (its decoder is native): plays a GIF's frames as a Bitmap.
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class GifDrawable extends Drawable implements Animatable {
    private final GifDecoder decoder;
    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean running = true;
    private long nextFrameTime;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            synchronized (GifDrawable.this) {
                decoder.advanceOrWrap();
                showDecodedFrame();
            }
            invalidateSelf();
        }
    };

    public GifDrawable(ContentResolver resolver, Uri uri) throws IOException {
        this(resolver.openInputStream(uri));
    }

    public GifDrawable(AssetFileDescriptor afd) throws IOException {
        this(afd.createInputStream());
    }

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(assets.open(assetName));
    }

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        this(res.openRawResource(id));
    }

    public GifDrawable(File file) throws IOException {
        this(new FileInputStream(file));
    }

    public GifDrawable(FileDescriptor fd) throws IOException {
        this(new FileInputStream(fd));
    }

    public GifDrawable(String filePath) throws IOException {
        this(new FileInputStream(filePath));
    }

    public GifDrawable(InputStream stream) throws IOException {
        this(readAll(stream));
    }

    public GifDrawable(ByteBuffer buffer) throws IOException {
        this(bytesOf(buffer));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        decoder = new GifDecoder(bytes);
        frame = Bitmap.createBitmap(decoder.width, decoder.height, Bitmap.Config.ARGB_8888);
        showDecodedFrame();
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            stream.close();
        }
    }

    private static byte[] bytesOf(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return bytes;
    }

    private void showDecodedFrame() {
        if (!frame.isRecycled()) {
            frame.setPixels(decoder.pixels, 0, decoder.width, 0, 0, decoder.width, decoder.height);
        }
        nextFrameTime = SystemClock.uptimeMillis() + decoder.delay;
    }

    /** Shows frame index (counting from 0, wrapping after the last) and returns a copy of it. */
    public synchronized Bitmap seekToFrameAndGet(int index) {
        decoder.seek(index);
        showDecodedFrame();
        invalidateSelf();
        return frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void recycle() {
        stop();
        frame.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame.isRecycled()) {
            return;
        }
        canvas.drawBitmap(frame, null, getBounds(), paint);
        if (running) {
            unscheduleSelf(nextFrame);
            scheduleSelf(nextFrame, nextFrameTime);
        }
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
