/*
 * Crops a photo to a circle around the first face the platform FaceDetector finds. The image is
 * first shrunk, then copied as RGB_565 for detection and as ARGB_8888 for cutting. The crop is
 * taken from the ARGB copy around the face midpoint. With no face, the shrunk image is returned,
 * and it is circled only when setAsFallback is true.
 */
package org.garvovia.fon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

public class FaceCropper {

    public static Bitmap cropToFace(Context context, Bitmap bitmap, boolean setAsFallback) {
        int maxFacesToDetect = 1;
        // Height is tested first, so a bitmap over 400 on both sides is scaled by height only.
        if (bitmap.getHeight() > 400) {
            bitmap = BitmapUtils.scaleToMaxHeight(bitmap, 400);
        } else if (bitmap.getWidth() > 400) {
            bitmap = BitmapUtils.scaleToMaxWidth(bitmap, 400);
        }

        Bitmap bmp565;
        // The crop reads from this copy because the scaled bitmap is queued for recycling before
        // the crop is made.
        Bitmap safeCopyBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // FaceDetector only accepts RGB_565 bitmaps
        bmp565 = bitmap.copy(Bitmap.Config.RGB_565, true);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        FaceDetector faceDetector = new FaceDetector(width, height, maxFacesToDetect);
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFacesToDetect];

        int facesFound = faceDetector.findFaces(bmp565, faces);

        if (facesFound < 1) {
            if (setAsFallback) {
                bitmap = BitmapUtils.toCircle(bitmap);
            }
        } else {
            BitmapUtils.recycleLater(bitmap);

            PointF point = new PointF();

            faces[0].getMidPoint(point);
            float eyesDistance = faces[0].eyesDistance();

            // The box is 2.8 by 5 eye distances, centred on the midpoint. For example,
            // eyesDistance 40 at (150, 120) gives 112 by 200 starting at (94, 20).
            int newWidth = (int) (eyesDistance * 2.8);
            int newHeight = (int) (eyesDistance * 5f);

            int x = (int) (point.x - newWidth / 2);
            int y = (int) (point.y - newHeight / 2);

            // Clamping moves the start but not the size, so the right and bottom edges are then
            // cut at the bitmap bounds instead.
            x = Math.max(0, x);
            y = Math.max(0, y);

            int newX = Math.min(x + newWidth, width);
            int newY = Math.min(y + newHeight, height);

            BitmapUtils.recycleLater(bmp565);
            bitmap = Bitmap.createBitmap(safeCopyBmp, x, y, newX - x, newY - y);
            bitmap = BitmapUtils.toCircle(bitmap);

        }

        return bitmap;
    }
}
