/*
 * Replacement of the app's server for development and tests: the images the data file names are
 * plain placeholders, one solid colour per path (a small GIF for .gif paths).
 */
package com.galranex.wawa.server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Placeholders {
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Placeholders() {
    }

    static byte[] image(String path) {
        return CACHE.computeIfAbsent(path, Placeholders::draw);
    }

    private static byte[] draw(String path) {
        boolean gif = path.endsWith(".gif");
        int size = gif ? 64 : 200;
        BufferedImage img = new BufferedImage(size, size, gif ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, gif ? "gif" : "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Content type from the first bytes of an image. */
    static String type(byte[] b) {
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        return b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "image/png" : "image/jpeg";
    }
}
