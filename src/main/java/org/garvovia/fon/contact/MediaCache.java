package org.garvovia.fon.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.FileEntry;
import org.garvovia.fon.entry.ImageEntry;
import org.garvovia.fon.entry.ImageFileEntry;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.BitmapUtils;
import org.garvovia.fon.util.StreamUtils;

/**
 * The app's media folders and files, under the app's files dir: profile pictures (profile/),
 * chat backgrounds (bg/), faces (face/) and one folder per contact (users/&lt;user id&gt;/) for
 * the files sent and received in its chat, the thumbnails, and the pictures rendered here.
 */
public class MediaCache {

    /** Time each GIF frame shows, in hundredths of a second: the frames are taken 300 ms apart. */
    private static final int GIF_FRAME_DELAY = 30;

    /** Largest LZW code in a GIF, plus one. */
    private static final int GIF_MAX_CODES = 4096;

    /** Size of the LZW string table's hash, a prime above GIF_MAX_CODES. */
    private static final int GIF_HASH_SIZE = 5003;

    /**
     * The folder under the app's files dir, made when missing.
     */
    private static File getDir(String name) {
        Context context = AppInitializer.getAppContext();
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Where the user's profile picture is kept.
     */
    public static String getProfilePath(String userId) {
        return new File(getDir("profile"), userId + ".png").getPath();
    }

    public static File getBgDir() {
        return getDir("bg");
    }

    public static File getFaceDir() {
        return getDir("face");
    }

    /**
     * The contact's own folder.
     */
    public static File getDirFor(String userId) {
        return getDir("users/" + userId);
    }

    /**
     * Deletes the files kept in the contact's folder.
     */
    public static void deleteCached(String userId) {
        File[] files = getDirFor(userId).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Stores a thumbnail of the image (at most 500 px high, as BitmapUtils.saveBitmapToPath
     * saves it) in the contact's folder and the image entry that shows it.
     * @param localFile the image
     * @param userId the contact
     * @param text the entry's text, the file's name
     * @param remote true for a file received from the contact
     * @param chatId the chat
     */
    public static FileEntry saveThumbnailFile(String localFile, String userId, String text, boolean remote,
            String chatId) throws IOException {
        return saveThumbnailFileSized(localFile, userId, text, remote, chatId, 500, 30);
    }

    /**
     * As saveThumbnailFile, with the thumbnail's largest height and its compression quality.
     */
    public static FileEntry saveThumbnailFileSized(String localFile, String userId, String text, boolean remote,
            String chatId, int maxHeight, int quality) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(localFile);
        if (bitmap == null) {
            throw new IOException("Not an image: " + localFile);
        }
        String path = new File(getDirFor(userId), "thumb_" + new Date().getTime() + ".webp").getPath();
        BitmapUtils.saveScaledBitmap(bitmap, path, maxHeight, quality);
        return new ImageFileEntry(new Date(), userId, chatId, EntryFactory.DeliveryStatus.SENT.getCode(), text,
                remote, path);
    }

    /**
     * Stores a picture (the compressed bytes of an image) in the folder, tinted with the colour
     * when one is given, and the image entry that shows it.
     * @param dir the folder
     * @param image the compressed image
     * @param userId the contact
     * @param tint the colour laid over the picture, or null
     * @param remote true for a picture of the contact's
     * @param time the picture's time, also its file name
     * @param context the caller's context
     */
    public static ImageEntry saveTintedPhoto(File dir, byte[] image, String userId, Integer tint, boolean remote,
            long time, Context context) throws IOException {
        dir.mkdirs();
        String path = new File(dir, time + ".png").getPath();
        if (tint == null) {
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(image);
            } finally {
                StreamUtils.closeStream(out);
            }
        } else {
            Bitmap source = BitmapUtils.decodeBytes(image);
            Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP));
            new Canvas(tinted).drawBitmap(source, 0, 0, paint);
            source.recycle();
            BitmapUtils.saveBitmapAsPng(tinted, path);
        }
        return new ImageEntry(new Date(time), userId, userId, EntryFactory.DeliveryStatus.SENT.getCode(), path,
                remote, Long.valueOf(time));
    }

    /**
     * Stores what the view shows as a PNG in the contact's folder, and the image entry that shows
     * it. The view must be laid out.
     * @param view the view
     * @param userId the contact
     * @param chatId the entry's chat
     * @param remote true for a view that shows the contact's drawing
     * @param time the picture's time, also its file name
     */
    public static ImageEntry saveView(View view, String userId, String chatId, boolean remote, long time)
            throws IOException {
        String path = new File(getDirFor(userId), time + ".png").getPath();
        BitmapUtils.saveBitmapAsPng(BitmapUtils.captureView(view), path);
        return new ImageEntry(new Date(time), userId, chatId, EntryFactory.DeliveryStatus.SENT.getCode(), path,
                remote, Long.valueOf(time));
    }

    /**
     * Stores the picture as a JPEG in the contact's folder.
     * @return the file's path
     */
    public static String saveJpeg(Bitmap bitmap, String userId, long time) throws IOException {
        String path = new File(getDirFor(userId), time + ".jpg").getPath();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            StreamUtils.closeStream(out);
        }
        return path;
    }

    /**
     * Stores the frames as an animated GIF that loops, one frame per bitmap, in the contact's
     * folder. A frame of another size is scaled to width x height; without a size the first
     * frame's is used. The frames are left as they are.
     * @return the file's path
     */
    public static String saveGif(List<Bitmap> frames, String userId, int width, int height) throws IOException {
        if (frames.isEmpty()) {
            throw new IOException("No frames");
        }
        if (width <= 0 || height <= 0) {
            width = frames.get(0).getWidth();
            height = frames.get(0).getHeight();
        }
        String path = new File(getDirFor(userId), new Date().getTime() + ".gif").getPath();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
        try {
            writeGif(out, frames, width, height);
        } finally {
            StreamUtils.closeStream(out);
        }
        return path;
    }

    /**
     * GIF89a: one global colour table of 256 colours (3 bits red, 3 green, 2 blue), the
     * looping extension, then each frame with its delay, LZW-compressed.
     */
    private static void writeGif(OutputStream out, List<Bitmap> frames, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        // logical screen: global colour table of 2^(7+1) colours, 8 bits per primary
        writeShort(out, width);
        writeShort(out, height);
        out.write(0xF7);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            out.write((i >> 5) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        // NETSCAPE2.0 extension: loop for ever
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(3);
        out.write(1);
        writeShort(out, 0);
        out.write(0);

        int[] pixels = new int[width * height];
        byte[] indexed = new byte[width * height];
        for (Bitmap frame : frames) {
            Bitmap sized = frame;
            if (frame.getWidth() != width || frame.getHeight() != height) {
                sized = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            sized.getPixels(pixels, 0, width, 0, 0, width, height);
            if (sized != frame) {
                sized.recycle();
            }
            for (int i = 0; i < pixels.length; i++) {
                int color = pixels[i];
                indexed[i] = (byte) (((color >> 16) & 0xE0) | (((color >> 8) & 0xE0) >> 3) | ((color & 0xC0) >> 6));
            }
            // graphic control: the frame stays in place (disposal 1) for the delay
            out.write(0x21);
            out.write(0xF9);
            out.write(4);
            out.write(0x04);
            writeShort(out, GIF_FRAME_DELAY);
            out.write(0);
            out.write(0);
            // image descriptor: the whole screen, no local colour table
            out.write(0x2C);
            writeShort(out, 0);
            writeShort(out, 0);
            writeShort(out, width);
            writeShort(out, height);
            out.write(0);
            out.write(8);
            writeLzw(out, indexed);
            out.write(0);
        }
        out.write(0x3B);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * Variable-length LZW as GIF uses it, for 8-bit pixels: codes start 9 bits wide and grow to
     * 12; a full table is cleared.
     */
    private static void writeLzw(OutputStream out, byte[] indexed) throws IOException {
        final int clearCode = 256;
        final int endCode = 257;
        int[] keys = new int[GIF_HASH_SIZE];
        int[] codes = new int[GIF_HASH_SIZE];
        Arrays.fill(keys, -1);
        int codeSize = 9;
        int nextCode = endCode + 1;
        GifBlockWriter writer = new GifBlockWriter(out);
        writer.write(clearCode, codeSize);
        int prefix = indexed[0] & 0xFF;
        for (int i = 1; i < indexed.length; i++) {
            int pixel = indexed[i] & 0xFF;
            int key = (prefix << 8) | pixel;
            int slot = key % GIF_HASH_SIZE;
            while (keys[slot] != -1 && keys[slot] != key) {
                slot = (slot + 1) % GIF_HASH_SIZE;
            }
            if (keys[slot] == key) {
                prefix = codes[slot];
                continue;
            }
            writer.write(prefix, codeSize);
            // the reader widens its codes once its table reaches the current width
            if (codeSize < 12 && nextCode >= (1 << codeSize)) {
                codeSize++;
            }
            if (nextCode < GIF_MAX_CODES) {
                keys[slot] = key;
                codes[slot] = nextCode++;
            } else {
                writer.write(clearCode, codeSize);
                Arrays.fill(keys, -1);
                codeSize = 9;
                nextCode = endCode + 1;
            }
            prefix = pixel;
        }
        writer.write(prefix, codeSize);
        if (codeSize < 12 && nextCode >= (1 << codeSize)) {
            codeSize++;
        }
        writer.write(endCode, codeSize);
        writer.flush();
    }

    /**
     * Packs codes least significant bit first into the data sub-blocks of a GIF image (at most
     * 255 bytes each, each after its length).
     */
    private static class GifBlockWriter {

        private final OutputStream out;

        private final byte[] block = new byte[255];

        private int blockLength;

        private int bits;

        private int bitCount;

        GifBlockWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        private void put(int value) throws IOException {
            block[blockLength++] = (byte) value;
            if (blockLength == block.length) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLength > 0) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }

        void flush() throws IOException {
            if (bitCount > 0) {
                put(bits & 0xFF);
                bits = 0;
                bitCount = 0;
            }
            flushBlock();
        }
    }
}
