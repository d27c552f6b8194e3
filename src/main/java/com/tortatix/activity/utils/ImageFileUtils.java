/*
 * Reads a picture through the activity's ContentResolver, shrinks it to fit a box, optionally
 * turns it, and writes it as an 80-quality JPEG, either as Base64 text or as a new file in the
 * cache folder. compress does the work for every public path; the paths differ only in where the
 * output goes and whether an IOException is thrown or turned into null. createImageFile separately
 * reserves an empty file in the pictures folder.
 */
package com.tortatix.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageFileUtils {
    private static final int JPEG_QUALITY = 80;

    private ImageFileUtils() {
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * @return a new empty JPEG_time.jpg in the app's pictures folder, null on failure
     */
    public static File createImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "JPEG_" + System.currentTimeMillis() + ".jpg");
        try {
            // getExternalFilesDir may return null when shared storage is unavailable, and the File
            // above can still be built because File accepts a null parent. createNewFile returns
            // false for an existing name, which also gives null.
            return dir != null && (dir.isDirectory() || dir.mkdirs()) && file.createNewFile() ? file : null;
        } catch (IOException e) {
            Logger.e(e.toString());
            return null;
        }
    }

    /**
     * @return the picture scaled to fit width x height, turned by angle, as Base64 of a JPEG
     */
    public static String compressToString(Activity activity, Uri uri, int width, int height, int angle)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        compress(activity, uri, width, height, angle, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * @return a new JPEG in the cache folder, null when the picture can't be read
     */
    public static File compressToFile(Activity activity, Uri uri, int width, int height, int angle) {
        try {
            return compressToCache(activity, uri, width, height, angle);
        } catch (IOException e) {
            Logger.e(e.toString());
            return null;
        }
    }

    /**
     * @return a new JPEG in the cache folder made from the picture at path
     */
    public static File compressFromPath(Activity activity, String path, int width, int height, int angle)
            throws IOException {
        return compressToCache(activity, Uri.fromFile(new File(path)), width, height, angle);
    }

    private static File compressToCache(Activity activity, Uri uri, int width, int height, int angle)
            throws IOException {
        // Each call gets its own unique name in the cache folder; deleting the file after use is
        // the caller's job.
        File file = File.createTempFile("JPEG_", ".jpg", activity.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            compress(activity, uri, width, height, angle, out);
        } catch (IOException e) {
            // A half-written file is removed before the error is passed on.
            file.delete();
            throw e;
        }
        return file;
    }

    private static void compress(Activity activity, Uri uri, int width, int height, int angle,
                                 OutputStream out) throws IOException {
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // No stream from the provider, or bytes BitmapFactory can't decode, both end as null
            // and so as the IOException below. A missing file instead fails in openInputStream
            // with FileNotFoundException.
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("can't read the picture " + uri);
        }
        float scale = 1f;
        if (width > 0) {
            // scale starts at 1 and only shrinks, so a small picture is never enlarged, and a
            // width or height of 0 or less leaves that side unlimited. For 400x200 in a 100x100
            // box: min(1, 100/400)=0.25, then min(0.25, 100/200)=0.25, giving 100x50.
            scale = Math.min(scale, (float) width / bitmap.getWidth());
        }
        if (height > 0) {
            scale = Math.min(scale, (float) height / bitmap.getHeight());
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Only a positive angle is applied; with 90, that 100x50 result becomes 50x100.
        if (angle > 0) {
            matrix.postRotate(angle);
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
    }
}
