/*
 * Encodes bitmaps into an animated GIF on a stream the caller owns and closes. The first addFrame
 * after start fixes the screen size from that frame and writes the loop block if repeat is 0 or
 * more, so setRepeat only counts before it, while setDelay affects every frame added afterwards.
 * Each frame gets its own palette from quantize and is LZW-coded through BitWriter. After finish,
 * addFrame returns false until start is called again.
 */
package com.galranex.wawa.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * GIF89a 动画编码：每帧用中位切分量化到 256 色的局部调色板，LZW 压缩。
 * 用法：start(os)，setRepeat/setDelay，多次 addFrame，最后 finish()。
 */
public class AnimatedGifEncoder {

    /**
     * 12-bit GIF codes allow 4096 entries; reaching that limit triggers a clear code.
     */
    private static final int MAX_CODES = 4096;
    /**
     * Larger than the 4096 code limit, so the probe in writeLzw always finds a free slot.
     */
    private static final int HASH_SIZE = 5003;

    private OutputStream out;
    private boolean started = false;
    private boolean firstFrame = true;
    private int repeat = -1; // -1 只播放一次，0 无限循环
    private int delay = 0;   // 1/100 秒

    public boolean start(OutputStream os) {
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    public void setRepeat(int iter) {
        repeat = iter;
    }

    public void setDelay(int ms) {
        // Example: 125 ms becomes 12.5, rounded to 13 hundredths.
        delay = Math.round(ms / 10.0f);
    }

    public boolean addFrame(Bitmap image) {
        if (!started || image == null) {
            return false;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] palette = new byte[256 * 3];
        byte[] indexed = quantize(pixels, palette);
        try {
            if (firstFrame) {
                // Logical screen descriptor: no global colour table, 8-bit colour resolution
                writeShort(width);
                writeShort(height);
                out.write(0x70);
                out.write(0);
                out.write(0);
                // Written once, right after the screen descriptor; the 3-byte sub-block holds 1
                // and then the loop count.
                if (repeat >= 0) {
                    out.write(0x21);
                    out.write(0xff);
                    out.write(11);
                    writeString("NETSCAPE2.0");
                    out.write(3);
                    out.write(1);
                    writeShort(repeat);
                    out.write(0);
                }
                firstFrame = false;
            }
            // Graphic control extension: frame delay
            out.write(0x21);
            out.write(0xf9);
            out.write(4);
            // Packed 0 means no disposal method and no transparency, so the index byte after the
            // delay is unused.
            out.write(0);
            writeShort(delay);
            out.write(0);
            out.write(0);
            // Image descriptor with a 256-entry local colour table
            out.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            // 0x80 marks a local table and size field 7 means 2^(7+1) = 256 entries, matching the
            // 768-byte palette; unused entries stay black.
            out.write(0x87);
            out.write(palette);
            writeLzw(indexed);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.write(0x3b);
            // Only flushes; the stream stays open for the caller to close.
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 中位切分：在 15 位颜色的直方图上把颜色分成最多 256 个盒子，每个盒子取加权平均色。
     * 返回每个像素的调色板下标，调色板写入 palette。
     */
    private static byte[] quantize(int[] pixels, byte[] palette) {
        int[] histogram = new int[1 << 15];
        for (int p : pixels) {
            // Keeps the top 5 bits of red, green and blue as a 15-bit colour and ignores alpha;
            // e.g. 0xFFFF8040 gives 31<<10 | 16<<5 | 8 = 32264.
            histogram[((p >> 9) & 0x7c00) | ((p >> 6) & 0x3e0) | ((p >> 3) & 0x1f)]++;
        }
        int count = 0;
        int[] colors = new int[1 << 15];
        for (int c = 0; c < histogram.length; c++) {
            if (histogram[c] > 0) {
                colors[count++] = c;
            }
        }
        // boxes[i] = {start, end} of a range in colors
        int[][] boxes = new int[256][];
        int boxCount = 1;
        boxes[0] = new int[]{0, count};
        // Each pass splits the box with the widest spread on any channel; distinct colours always
        // differ somewhere, so splitting stops only at 256 boxes or when every box holds one
        // colour.
        while (boxCount < 256) {
            int best = -1;
            int bestRange = 0;
            int bestChannel = 0;
            for (int i = 0; i < boxCount; i++) {
                for (int channel = 0; channel < 3; channel++) {
                    int range = range(colors, boxes[i], channel);
                    if (range > bestRange) {
                        best = i;
                        bestRange = range;
                        bestChannel = channel;
                    }
                }
            }
            if (best < 0) {
                break;
            }
            int[] box = boxes[best];
            int split = splitAtMedian(colors, histogram, box, bestChannel);
            // The split index lies strictly inside the box, so both halves are non-empty: the old
            // box keeps the lower part, the new one the upper.
            boxes[boxCount++] = new int[]{split, box[1]};
            box[1] = split;
        }
        byte[] lookup = new byte[1 << 15];
        for (int i = 0; i < boxCount; i++) {
            long r = 0, g = 0, b = 0, n = 0;
            for (int j = boxes[i][0]; j < boxes[i][1]; j++) {
                int c = colors[j];
                int weight = histogram[c];
                // expand widens 5 bits to 8 by copying the top bits down (31 gives 255, 16 gives
                // 132); each colour is weighted by its pixel count.
                r += (long) expand(c >> 10) * weight;
                g += (long) expand((c >> 5) & 0x1f) * weight;
                b += (long) expand(c & 0x1f) * weight;
                n += weight;
                lookup[c] = (byte) i;
            }
            if (n > 0) {
                palette[i * 3] = (byte) (r / n);
                palette[i * 3 + 1] = (byte) (g / n);
                palette[i * 3 + 2] = (byte) (b / n);
            }
        }
        byte[] indexed = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            indexed[i] = lookup[((p >> 9) & 0x7c00) | ((p >> 6) & 0x3e0) | ((p >> 3) & 0x1f)];
        }
        return indexed;
    }

    private static int expand(int v) {
        return (v << 3) | (v >> 2);
    }

    private static int channel(int color, int channel) {
        return (color >> (10 - channel * 5)) & 0x1f;
    }

    private static int range(int[] colors, int[] box, int channel) {
        // A box with fewer than two colours cannot be split, so reporting 0 keeps it from being
        // chosen.
        if (box[1] - box[0] < 2) {
            return 0;
        }
        int min = 31, max = 0;
        for (int j = box[0]; j < box[1]; j++) {
            int v = channel(colors[j], channel);
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return max - min;
    }

    // Sorts the box by one channel and returns the index that halves its pixel weight.
    private static int splitAtMedian(int[] colors, int[] histogram, int[] box, int channel) {
        int start = box[0], end = box[1];
        for (int j = start; j < end; j++) {
            // Puts the channel value above the 15 colour bits so the sort orders by that channel,
            // ties by full colour; the mask below restores the colour.
            colors[j] |= channel(colors[j], channel) << 15;
        }
        Arrays.sort(colors, start, end);
        long total = 0;
        for (int j = start; j < end; j++) {
            colors[j] &= 0x7fff;
            total += histogram[colors[j]];
        }
        long sum = 0;
        int split = start + 1;
        // Splits at the first colour where the running weight reaches half, never past end - 1:
        // weights 1, 1, 6 give split 2, isolating the heavy colour.
        for (int j = start; j < end - 1; j++) {
            sum += histogram[colors[j]];
            split = j + 1;
            if (sum * 2 >= total) {
                break;
            }
        }
        return split;
    }

    // LZW with a minimum code size of 8, written in sub-blocks of at most 255 bytes.
    private void writeLzw(byte[] indexed) throws IOException {
        // With a minimum code size of 8, codes 0 to 255 are palette indexes, 256 and 257 are
        // control codes, and new strings start at 258 with 9-bit codes.
        final int clearCode = 256;
        final int endCode = 257;
        int[] hashKeys = new int[HASH_SIZE];
        int[] hashCodes = new int[HASH_SIZE];
        Arrays.fill(hashKeys, -1);
        BitWriter writer = new BitWriter();
        out.write(8);

        int codeSize = 9;
        int next = 258;
        writer.write(clearCode, codeSize);
        int prefix = indexed.length > 0 ? indexed[0] & 0xff : 0;
        for (int i = 1; i < indexed.length; i++) {
            int c = indexed[i] & 0xff;
            // The key packs the current string's code (at most 4095) and the next index into one
            // int; linear probing finds it or the empty slot to use.
            int key = (prefix << 8) | c;
            int h = key % HASH_SIZE;
            while (hashKeys[h] != -1 && hashKeys[h] != key) {
                h = (h + 1) % HASH_SIZE;
            }
            if (hashKeys[h] == key) {
                prefix = hashCodes[h];
                continue;
            }
            writer.write(prefix, codeSize);
            // Width grows when the next code no longer fits, e.g. next reaching 512 moves from 9
            // to 10 bits, capped at 12.
            if (next >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
            if (next < MAX_CODES) {
                hashKeys[h] = key;
                hashCodes[h] = next++;
            } else {
                writer.write(clearCode, codeSize);
                Arrays.fill(hashKeys, -1);
                next = 258;
                codeSize = 9;
            }
            prefix = c;
        }
        writer.write(prefix, codeSize);
        if (next >= (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        writer.write(endCode, codeSize);
        writer.flush();
        // A zero-length sub-block ends the image data.
        out.write(0);
    }

    private class BitWriter {
        private final byte[] block = new byte[255];
        private int blockSize = 0;
        private int bits = 0;
        private int bitCount = 0;

        /**
         * Codes are packed least significant bit first; fewer than 8 bits stay pending between
         * calls, so a 12-bit code never overflows the int.
         */
        void write(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                addByte(bits & 0xff);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        /**
         * Pads the last partial byte with zero bits and writes any buffered sub-block after its
         * length byte.
         */
        void flush() throws IOException {
            if (bitCount > 0) {
                addByte(bits & 0xff);
                bits = 0;
                bitCount = 0;
            }
            if (blockSize > 0) {
                out.write(blockSize);
                out.write(block, 0, blockSize);
                blockSize = 0;
            }
        }

        private void addByte(int b) throws IOException {
            block[blockSize++] = (byte) b;
            if (blockSize == 255) {
                out.write(255);
                out.write(block, 0, 255);
                blockSize = 0;
            }
        }
    }

    private void writeShort(int value) throws IOException {
        // Little-endian: 300 is written as 0x2C then 0x01.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
