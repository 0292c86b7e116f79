/*
 * Loads, reshapes and saves Android bitmaps. It decodes from files, content URIs, assets, streams
 * and byte arrays; it scales, rotates by EXIF orientation, trims borders, masks to an oval, adds
 * gradient backgrounds and captures views; and it writes WebP or PNG files. Many transforms return
 * a new bitmap and release the input, either at once through recycle() or five seconds later
 * through recycleLater, so callers must treat a bitmap they pass in as consumed and keep only the
 * returned one. The save helpers chain decoding, scaleToMaxHeight and saveBitmapCompressed, which
 * recycles whatever it writes.
 */
package org.garvovia.fon.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import org.garvovia.fon.brush.Tool;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.entry.ViewController;
import org.garvovia.fon.exception.ErrorLogger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BitmapUtils {

    /**
     * Returns the raw EXIF orientation of the file. If the EXIF data cannot be read, the orientation
     * column of the newest image in the media store is returned, or 0 if there is none.
     */
    public static int getExifOrientation(final String filePath, final Context ctx) {
        int orientation = 0;
        try {
            final ExifInterface exif = new ExifInterface(filePath);
            // The default of 1 applies when the tag is absent, so a result of 0 comes only from
            // the media store fallback.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch (final Exception e) {
            final String[] orientationColumn = {MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION};
            Cursor cur = null;
            try {
                cur = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, orientationColumn,
                        null, null, "_id DESC");
                if (cur.moveToFirst()) {
                    orientation = cur.getInt(cur.getColumnIndex(orientationColumn[1]));
                }
            } finally {
                cur.close();
            }
        }

        return orientation;
    }

    public static Bitmap loadBitmapFromUri(final Context context, final Uri uri) throws IOException {
        // The descriptor is opened read-only and is only needed while decoding, so it is closed
        // right after; the result is null if the content cannot be decoded.
        final ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        final Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    public static Bitmap loadBitmapFromAssets(final Context context, final String path) {
        final AssetManager am = context.getAssets();
        Bitmap bmp = null;
        try {
            // decodeStream closes the asset stream itself; a missing or unreadable asset leaves
            // bmp null instead of throwing.
            bmp = decodeStream(am.open(path));
        } catch (final IOException ignore) {}
        return bmp;
    }

    /**
     * White counts as background too, so trimming also crops opaque white margins, not only
     * transparent ones.
     */
    private static boolean isTransparentPixel(final int pix) {
        return pix == Color.TRANSPARENT || pix == Color.WHITE;
    }

    /**
     * Scans every second column and row for content pixels, those neither transparent nor white.
     * When the left or upper-left neighbour of a hit is also content, the bound is pulled one
     * pixel back to it. The bitmap is then cropped to those bounds.
     */
    public static Bitmap trimTransparentBorder(Bitmap source) {
        int cropLeft = source.getWidth();
        int cropTop = source.getHeight();
        int cropRight = 0;
        int cropBottom = 0;

        for (int x = 0; x < source.getWidth(); x += 2) {
            for (int y = 0; y < source.getHeight(); y += 2) {
                if (!isTransparentPixel(source.getPixel(x, y))) {
                    int tmpX, tmpY;
                    if (x > 0 && y > 0 && !isTransparentPixel(source.getPixel(x - 1, y - 1))) {
                        tmpX = x - 1;
                        tmpY = y - 1;
                    } else if (x > 0 && !isTransparentPixel(source.getPixel(x - 1, y))) {
                        tmpX = x - 1;
                        tmpY = y;
                    } else {
                        tmpX = x;
                        tmpY = y;
                    }

                    if (tmpX < cropLeft) cropLeft = tmpX;
                    if (tmpX > cropRight) cropRight = tmpX;
                    if (tmpY < cropTop) cropTop = tmpY;
                    if (tmpY > cropBottom) cropBottom = tmpY;
                }
            }
        }

        // If nothing is found, cropLeft stays at the width and cropRight at 0, so the crop is
        // skipped and source returns untouched. Example on a 10x10 bitmap whose only content pixel
        // is (4,4): neither neighbour is content, all four bounds are 4, and the crop is 3 wide
        // (cap 10-4=6) and 1 high.
        if (cropRight >= cropLeft && cropBottom >= cropTop) {
            // The width reaches up to two columns past cropRight, and Math.min stops it at the
            // source's right edge; the height ends exactly at cropBottom.
            final Bitmap trimmedBitmap = Bitmap.createBitmap
                    (source, cropLeft, cropTop, Math.min(cropRight - cropLeft + 3, source.getWidth() - cropLeft), cropBottom - cropTop + 1);
            BitmapUtils.recycleLater(source);
            source = trimmedBitmap;
        }

        return source;
    }

    public static Bitmap scaleToMaxHeight(Bitmap bmp, final int h) {
        final float ratio = GeometryUtils.inverseRatio(bmp.getHeight(), h);

        // Only shrinks. When ratio is 1 or more, the same bitmap comes back and nothing is
        // recycled; new sizes are truncated toward zero.
        if (ratio < 1.0F) {
            final Bitmap scaled = scaleBitmap(bmp, (int)(bmp.getWidth() * ratio), (int)(bmp.getHeight() * ratio));
            // The original stays valid for about five seconds, so code still holding it must stop
            // using it by then.
            BitmapUtils.recycleLater(bmp);
            bmp = scaled;
        }

        return bmp;
    }

    public static Bitmap scaleToMaxWidth(Bitmap bmp, final int w) {
        final float ratio = GeometryUtils.inverseRatio(bmp.getWidth(), w);

        // Same rule as scaleToMaxHeight, driven by the width; both sides use the same ratio, so
        // the aspect ratio is kept.
        if (ratio < 1.0F) {
            final Bitmap scaled = scaleBitmap(bmp, (int)(bmp.getWidth() * ratio), (int)(bmp.getHeight() * ratio));
            BitmapUtils.recycleLater(bmp);
            bmp = scaled;
        }

        return bmp;
    }

    public static Bitmap scaleBitmap(final Bitmap bmp, final int targetW, final int targetH) {
        // Filtering is on for smoother resampling; the source bitmap is neither changed nor
        // recycled here.
        return Bitmap.createScaledBitmap(bmp, targetW, targetH, true);
    }

    /**
     * Merge two bitmaps on top of each other.
     *
     * @param bg The bottom bitmap, scaled to the size of the top one.
     * @param fg The top bitmap.
     * @return The merged bitmap.
     */
    public static Bitmap mergeBitmaps(final Bitmap bg, final Bitmap fg) {
        final Bitmap merged = Bitmap.createBitmap(fg.getWidth(), fg.getHeight(), fg.getConfig());
        final Canvas canvas = new Canvas(merged);
        final Matrix matrix = new Matrix();
        // Stretches bg to exactly fg's size from the origin, ignoring its aspect ratio; for
        // example, bg 200x100 under fg 400x400 is scaled by 2 horizontally and 4 vertically.
        matrix.postScale((float)fg.getWidth() / bg.getWidth(), (float)fg.getHeight() / bg.getHeight(), 0, 0);
        canvas.drawBitmap(bg, matrix, null);
        canvas.drawBitmap(fg, new Matrix(), null);
        // Both inputs are recycled at once, so neither may be drawn or read after this call.
        bg.recycle();
        fg.recycle();
        System.gc();

        return merged;
    }

    public static Bitmap captureView(final View view) {
        // RGB_565 has no alpha channel, so the capture is opaque and takes half the memory of
        // ARGB_8888.
        final Bitmap bmp = Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);

        final Canvas c = new Canvas(bmp);

        final Drawable backgroundDrawable = view.getBackground();
        if(backgroundDrawable != null) {
            backgroundDrawable.draw(c);
        } else {
            c.drawColor(Color.TRANSPARENT);
        }

        view.draw(c);
        return bmp;
    }

    public static Bitmap captureViewScaled(final View view, final int h) {
        // The bitmap size is the view size times ratio, rounded; with a ratio of 0.5, a 1080x1920
        // view becomes 540x960.
        final float ratio = LayoutUtils.scaleFactor((float) view.getHeight(), h);

        final Bitmap bmp = Bitmap.createBitmap(
                Math.round(view.getWidth() * ratio), Math.round(view.getHeight() * ratio), Bitmap.Config.RGB_565);

        final Canvas c = new Canvas(bmp);
        // Scaled before anything is drawn, so the whole view lands in the smaller bitmap.
        c.scale(ratio, ratio, 0, 0);

        final Drawable backgroundDrawable = view.getBackground();
        if(backgroundDrawable != null) {
            backgroundDrawable.draw(c);
        } else {
            // Without a background, the capture starts white instead of the bitmap's zeroed
            // pixels.
            c.drawColor(Color.WHITE);
        }

        view.draw(c);
        return bmp;
    }

    public static Bitmap decodeStream(final InputStream in)  throws IOException {
        // Closes the caller's stream after decoding, so the stream cannot be reused; BitmapFactory
        // returns null for data it cannot decode.
        final Bitmap bmp = BitmapFactory.decodeStream(in);
        in.close();
        return bmp;
    }

    public static Bitmap decodeFileSampled(final String filename, final int sampleSize) {
        final  BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder keeps about one pixel in sampleSize per direction, so 4 gives roughly a
        // quarter of the width and height; values below 1 act as 1.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filename, options);
    }

    public static Bitmap renderTemplate(final String uid, final int width, final int height, final int bgColor) {
        // Fetches the touch controller registered under uid; every stored tool state is drawn
        // first and the current tool last, so it lands on top.
        final ViewController.ControllerBase touch = ViewController.getInstance(uid).getTouch();
        final Bitmap bitmap  = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        final Canvas canvas  = new Canvas(bitmap);
        canvas.drawColor(bgColor);

        for (final Tool tool : touch.getStates().values()) {
            tool.draw(canvas);
        }
        touch.getCurrent().draw(canvas);
        return bitmap;
    }

    public static String scaleAndSave(final String filePath, final String savePath, final int scaleHeight, final int inSampleSize) throws IOException {
        // Delegates unchanged to resizeAndSave.
        return resizeAndSave(filePath, savePath, scaleHeight, inSampleSize);
    }

    public static void saveBitmap(final Bitmap bitmap, final File saveTo) throws IOException {
        // Writes WebP at quality 30 where supported; the bitmap is recycled once written.
        saveBitmapCompressed(bitmap, saveTo, 30, false);
    }

    public static void saveBitmapCompressed(final Bitmap bitmap, final File saveTo, final int quality, boolean forcePng) throws IOException {
        final FileOutputStream out = new FileOutputStream(saveTo);
        // WebP output needs API 14 or higher; older devices and forcePng callers get PNG instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !forcePng) { //API-Level for WebP image compression
            bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out);
        } else {
            // PNG is lossless, so the quality value 10 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
        }
        out.flush();
        out.close();
        // Every save helper that reaches this point gives up its bitmap here, so callers must not
        // use it afterwards.
        bitmap.recycle();
        System.gc();
    }

    public static void saveUriAsFile(Context context, Uri uri, String saveTo) throws IOException {
        // Decodes the URI at full size, then caps it near 500 pixels high when scaleToMaxHeight
        // shrinks it, and writes it at quality 30.
        saveBitmapToPath(loadBitmapFromUri(context, uri), saveTo);
    }

    public static void saveBitmapToPath(final Bitmap bitmap, final String savePath) throws IOException {
        saveScaledBitmap(bitmap, savePath, 500, 30);
    }

    public static void saveScaledBitmap(final Bitmap bitmap, final String savePath, final int scaleHeight, final int quality) throws IOException {
        // If scaleToMaxHeight shrinks the bitmap, the original is recycled five seconds later,
        // while the scaled copy is recycled right after saving.
        saveBitmapCompressed(BitmapUtils.scaleToMaxHeight(bitmap, scaleHeight), new File(savePath), quality, false);
    }

    public static void saveBytesAsBitmap(final byte[] compressedBitmap, final File saveTo, final int quality) throws IOException {
        // The decoded bitmap is recycled after saving; the byte array is left as it is.
        saveBitmapCompressed(BitmapUtils.decodeBytes(compressedBitmap), saveTo, quality, false);
    }

    public static Bitmap toCircle(Bitmap bitmap) {
        // Bitmaps taller than 300 pixels are shrunk first; if that fails, the error is logged and
        // the full-size bitmap is used.
        if (bitmap.getHeight() > 300) {
            try {
                bitmap = scaleToMaxHeight(bitmap, 300);
            } catch (final Exception e) {
                ErrorLogger.log(e);
            }
        }
        // ARGB_8888 is needed because the area outside the oval must stay transparent.
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint p = new Paint();
        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        p.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        // Both radii come from the width. For a 200x300 bitmap the centre is (100,150), rx=80 and
        // ry=120, so the oval spans (20,30) to (180,270); on a wide, short image it runs past the
        // top and bottom.
        final int y = bitmap.getHeight() / 2;
        final int ry = (int) (bitmap.getWidth() * .6);
        final int rx = (int) (bitmap.getWidth() * .4);
        final int x = bitmap.getWidth() / 2;
        canvas.drawOval(new RectF(x - rx, y - ry, x + rx, y + ry), p);
        // SRC_IN keeps each bitmap pixel only where the oval was painted and takes the oval's
        // alpha, so everything outside becomes transparent.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, src, p);
        BitmapUtils.recycleLater(bitmap);
        // The trim crops away the transparent margins left around the oval.
        return trimTransparentBorder(output);
    }

    public static Bitmap applyGradient(Bitmap background, final int outerColor, final int shape) {
        final Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        final Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();
        paint.setDither(true);
        // Even shape values pick a vertical linear gradient; odd ones, including negatives since
        // -1 % 2 is -1, pick a radial one.
        if(shape%2 == 0) {
            // The gradient spans twice the height, so the bottom row reaches only halfway from
            // white to outerColor; with height 100, the end point is y=200.
            paint.setShader(new LinearGradient(0, 0, 0, background.getHeight() * 2, Color.WHITE, outerColor, Shader.TileMode.MIRROR));
            canvas.drawPaint(paint);
        } else {
            final int centerY = background.getHeight() / 2;
            final int centerX = background.getWidth() / 2;
            final float r;
            // The radius is 70% of the longer side; for 400x600 it is 420, centred at (200,300).
            if(background.getHeight() > background.getWidth()) {
                r = background.getHeight() * 0.7f;
            } else  {
                r = background.getWidth() * 0.7f;
            }
            paint.setShader(new RadialGradient(centerX, centerY, r, Color.WHITE, outerColor, Shader.TileMode.CLAMP));
            // outerColor fills the canvas first, so corners the circle does not reach keep the
            // outer colour.
            canvas.drawColor(outerColor);
            canvas.drawCircle(centerX, centerY, r, paint);
        }
        // The source is drawn over the gradient at its own size, so the gradient shows only
        // through transparent or translucent pixels.
        canvas.drawBitmap(background, new Matrix(), null);
        // The input is recycled immediately; only the returned bitmap stays valid.
        background.recycle();
        System.gc();
        return result;
    }

    public static Bitmap decodeBytes(final byte[] imgBytes) {
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
    }

    public static String saveToProfilePath(final Bitmap bm, final String filePath) throws IOException {
        // The target path comes from MediaCache and is returned so the caller knows where the file
        // went; saveBitmap recycles bm.
        final String fname = MediaCache.getProfilePath(filePath);
        saveBitmap(bm, new File(fname));
        return fname;
    }

    public static String resizeAndSave(final String filePath, final String savePath, final int scaleHeight, final int inSampleSize) throws IOException {
        // Sampling at decode time cuts memory before the exact height cap is applied; if the cap
        // shrinks it, the sampled bitmap is recycled five seconds later.
        final Bitmap scaledBitmap =
                BitmapUtils.scaleToMaxHeight(BitmapUtils.decodeFileSampled(filePath, inSampleSize), scaleHeight);
        final File out = new File(savePath);
        saveBitmap(scaledBitmap, out);
        // savePath is returned unchanged.
        return savePath;
    }

    public static Bitmap rotateBitmap(final Bitmap bitmap, final int rotation) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Filtering smooths the rotated pixels; for 90 or 270 degrees, width and height swap, so
        // 400x300 becomes 300x400.
        Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        BitmapUtils.recycleLater(bitmap);
        return rotatedBmp;
    }

    public static void recycleLater(final Bitmap bmp) {
        // Each call starts its own Timer; after 5000 ms the bitmap is recycled, and no code may
        // draw or read it after that.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                bmp.recycle();
            }
        }, 5000);
    }


    public static void saveBitmapAsPng(final Bitmap bitmap, final String saveTo) throws IOException {
        // forcePng selects PNG on every API level, so the quality of 30 goes unused.
        saveBitmapCompressed(bitmap, new File(saveTo), 30, true);
    }

    public static Drawable loadDrawableScaled(final String path, final int maxWidth, final Resources res) {
        Drawable drawable = Drawable.createFromPath(path);
        // Only images wider than maxWidth are resized; narrower ones are returned as loaded.
        if(drawable.getIntrinsicWidth() > maxWidth) {
            final float scaleFactor = LayoutUtils.scaleFactor((float) drawable.getIntrinsicWidth(), maxWidth);
            final int resizedWidth = Math.round(drawable.getIntrinsicWidth() * scaleFactor);
            final int resizedHeight = Math.round(drawable.getIntrinsicHeight() * scaleFactor);
            // Requires the file to have loaded as a BitmapDrawable; scaling is unfiltered, and the
            // new drawable takes its density from res.
            final Bitmap resized = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), resizedWidth, resizedHeight, false);
            drawable = new BitmapDrawable(res, resized);
        }
        return drawable;
    }

    public static Bitmap rotateByExif(Bitmap bitmap, final int orientation) {
        // Only the three plain rotation codes are handled; normal, flipped, transposed, transverse
        // and unknown values leave the bitmap as it is.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90);
                break;
            default:
                break;
        }
        return bitmap;
    }

    public static Bitmap decodeOriented(final String path, final int maxSize, final int sampleSize, final Context context) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final int imageHeight      = options.outHeight;
        final int imageWidth       = options.outWidth;
        // Sampling applies only when a side exceeds 400 pixels: 800x600 with sampleSize 2 decodes
        // near 400x300, while 400x300 decodes at full size.
        final int currentSampling  = imageHeight > 400 || imageWidth > 400 ? sampleSize : 1;
        // The orientation is read from the file before decoding and applied to the decoded result.
        final int currentRotation  = getExifOrientation(path, context);

        return rotateByExif(decodeFileSampled(path, currentSampling), currentRotation);
    }

    public static Bitmap decodeTrimmed(final byte[] compressedBitmap) {
        // Returns the decoded image cropped to its non-transparent, non-white content.
        return BitmapUtils.trimTransparentBorder(
                BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length));
    }
}
