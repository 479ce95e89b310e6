/*
 * Shrinks a photo file so its longer side is at most 1280 px, turns it upright from its EXIF
 * orientation, and writes it with Helper.savePic, whose format follows the destination extension.
 * Decoding takes two passes: bounds only, then a decode subsampled by a power of two. A Matrix
 * then does the exact final scaling and rotation.
 */
package com.norvetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片压缩: 按比例缩小到长边不超过MAX_SIZE, 按拍摄方向转正, 存为JPEG
 */
public class ScalePhoto {

    private static final int MAX_SIZE = 1280;

    /**
     * @return 成功写出目标文件时返回true; 原图不存在或无法解码时返回false, 不生成目标文件
     */
    public static boolean scalePhoto(String srcPath, String dstPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
        // filled, and they stay non-positive when the file is missing or is not an image.
        BitmapFactory.decodeFile(srcPath, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0)
            return false;
        int sampleSize = 1;
        // The sample size doubles while halving again would keep the long side at or above 1280.
        // For a 4000 px side, 4000/2=2000 gives 2, then 4000/4=1000 stops the loop, so the decode
        // is about 2000 px.
        while (longSide / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null)
            return false;

        // Continuing the example, 1280/2000=0.64 brings 2000 px down to 1280. A 1000 px image
        // gives 1.28, which is capped at 1, so small images are never enlarged.
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int degree = readDegree(srcPath);
        // When neither scaling nor rotation is needed, the decoded bitmap is saved as it is.
        if (scale < 1f || degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(degree);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same instance, so the source is recycled only when a new
            // bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        boolean success = Helper.savePic(bitmap, dstPath);
        // The bitmap is recycled after saving whether or not the save succeeded.
        bitmap.recycle();
        return success;
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped; mirrored orientations, a missing tag and
            // an unreadable file all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
