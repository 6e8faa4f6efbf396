// Part of the android-gif-drawable stand-in: reads the frames of a GIF one after another.
package pl.droidsonroids.gif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Decodes the GIF in plain Java from bytes held in memory, while android-gif-drawable does its
 * decoding in native code built on GIFLib.
 */
final class GifDecoder {
    final int width;
    final int height;
    /** The current frame, ARGB, width * height. */
    final int[] pixels;
    /** Display time of the current frame in ms. */
    int delay;

    private final byte[] data;
    private final int[] globalTable;
    private final int firstFramePos;
    private int pos;
    private int disposal;
    private int frameX, frameY, frameW, frameH;
    private int[] saved;

    GifDecoder(byte[] data) throws IOException {
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("Not a GIF");
        }
        this.data = data;
        width = u16(6);
        height = u16(8);
        int flags = data[10] & 0xff;
        pos = 13;
        globalTable = (flags & 0x80) != 0 ? readTable(2 << (flags & 7)) : null;
        firstFramePos = pos;
        pixels = new int[width * height];
        if (width == 0 || height == 0 || !advance()) {
            throw new IOException("GIF without frames");
        }
    }

    /** Back to the state before the first frame. */
    void reset() {
        pos = firstFramePos;
        disposal = 0;
        Arrays.fill(pixels, 0);
    }

    /** Moves to frame index, counting from the first frame and wrapping at the end. */
    void seek(int index) {
        reset();
        for (int i = 0; i <= index; i++) {
            advanceOrWrap();
        }
    }

    void advanceOrWrap() {
        if (!advance()) {
            reset();
            advance();
        }
    }

    /** Draws the next frame over the current one; false at the end of the data. */
    boolean advance() {
        try {
            dispose();
            int transparent = -1;
            int nextDisposal = 0;
            delay = 100;
            while (pos < data.length) {
                int block = data[pos++] & 0xff;
                if (block == 0x21) {
                    if ((data[pos++] & 0xff) == 0xf9) {
                        int packed = data[pos + 1] & 0xff;
                        nextDisposal = (packed >> 2) & 7;
                        int centis = u16(pos + 2);
                        delay = centis == 0 ? 100 : centis * 10;
                        if ((packed & 1) != 0) {
                            transparent = data[pos + 4] & 0xff;
                        }
                    }
                    readBlocks();
                } else if (block == 0x2c) {
                    disposal = nextDisposal;
                    readImage(transparent);
                    return true;
                } else {
                    return false;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // cut-off file: the frames read so far are all there is
        }
        return false;
    }

    private void dispose() {
        if (disposal == 2) {
            for (int y = frameY; y < Math.min(frameY + frameH, height); y++) {
                for (int x = frameX; x < Math.min(frameX + frameW, width); x++) {
                    pixels[y * width + x] = 0;
                }
            }
        } else if (disposal == 3 && saved != null) {
            System.arraycopy(saved, 0, pixels, 0, pixels.length);
        }
    }

    private void readImage(int transparent) {
        frameX = u16(pos);
        frameY = u16(pos + 2);
        frameW = u16(pos + 4);
        frameH = u16(pos + 6);
        int flags = data[pos + 8] & 0xff;
        pos += 9;
        int[] table = (flags & 0x80) != 0 ? readTable(2 << (flags & 7)) : globalTable;
        int[] lines = new int[frameH];
        if ((flags & 0x40) != 0) {
            int k = 0;
            int[][] passes = {{0, 8}, {4, 8}, {2, 4}, {1, 2}};
            for (int[] pass : passes) {
                for (int line = pass[0]; line < frameH; line += pass[1]) {
                    lines[k++] = line;
                }
            }
        } else {
            for (int i = 0; i < frameH; i++) {
                lines[i] = i;
            }
        }
        if (disposal == 3) {
            saved = pixels.clone();
        }
        byte[] indices = decodeLzw(frameW * frameH);
        for (int row = 0; row < frameH; row++) {
            int y = frameY + lines[row];
            for (int col = 0; col < frameW && y < height; col++) {
                int x = frameX + col;
                int index = indices[row * frameW + col] & 0xff;
                if (x < width && index != transparent && table != null && index < table.length) {
                    pixels[y * width + x] = table[index];
                }
            }
        }
    }

    private byte[] decodeLzw(int count) {
        int minCodeSize = data[pos++] & 0xff;
        byte[] in = readBlocks();
        byte[] out = new byte[count];
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        int clear = 1 << minCodeSize;
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int old = -1;
        int first = 0;
        int bits = 0;
        int bitCount = 0;
        int n = 0;
        int i = 0;
        while (n < count) {
            while (bitCount < codeSize) {
                if (i >= in.length) {
                    return out;
                }
                bits |= (in[i++] & 0xff) << bitCount;
                bitCount += 8;
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>>= codeSize;
            bitCount -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) {
                break;
            }
            if (old == -1) {
                first = code;
                out[n++] = suffix[code];
                old = code;
                continue;
            }
            int current = code;
            int sp = 0;
            if (code >= next) {
                stack[sp++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[sp++] = (byte) first;
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                if (next == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            old = current;
            while (sp > 0 && n < count) {
                out[n++] = stack[--sp];
            }
        }
        return out;
    }

    private byte[] readBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length;
        while ((length = data[pos++] & 0xff) != 0) {
            out.write(data, pos, length);
            pos += length;
        }
        return out.toByteArray();
    }

    private int[] readTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++, pos += 3) {
            table[i] = 0xff000000 | (data[pos] & 0xff) << 16 | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff);
        }
        return table;
    }

    private int u16(int at) {
        return (data[at] & 0xff) | (data[at + 1] & 0xff) << 8;
    }
}
