package com.lanvilix.rmacreation.musicplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /** Decodes the image at path, scaled down by powers of two until its longer side fits maxSide. */
    private static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static String saveJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Makes a smaller copy of the background image at path and stores its path under
     * "IMGPATH_LABEL", where the background loaders in PreferencesUtility read it. Returns the
     * copy's path, or null when the image cannot be read.
     */
    public static String compressImage(String path, Context context) {
        Bitmap bitmap = decodeSampled(path, 1280);
        if (bitmap == null) return null;
        try {
            String result = saveJpeg(bitmap, new File(Helpers.getUltimateFile(context), "background.jpg"));
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IMGPATH_LABEL", result).apply();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Saves a smaller copy of a picked album art image and returns its path. */
    public static String compressAlbumArt(String path, Context context) throws IOException {
        Bitmap bitmap = decodeSampled(path, 800);
        if (bitmap == null) throw new IOException("cannot decode " + path);
        File dir = new File(Helpers.getUltimateFile(context), "albumart");
        dir.mkdirs();
        return saveJpeg(bitmap, new File(dir, "art_" + System.currentTimeMillis() + ".jpg"));
    }

    /** Shrinks the bitmap by inSampleSize and blurs it (three box blur passes). */
    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int inSampleSize) {
        int w = Math.max(1, bitmap.getWidth() / inSampleSize);
        int h = Math.max(1, bitmap.getHeight() / inSampleSize);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, w, h, 4, true);
            boxBlur(pixels, w, h, 4, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return new BitmapDrawable(context.getResources(), small);
    }

    /** One box blur pass of the given radius along rows (horizontal) or columns. */
    private static void boxBlur(int[] pixels, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w, length = horizontal ? w : h;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) line[i] = pixels[horizontal ? l * w + i : i * w + l];
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                pixels[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
