package com.dorvivio.whatthefont.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorvivio.whatthefont.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Screen sizes, keyboard, image loading and saving, and other small helpers.
 */
public class Util {

    public static int availableWidthForCamera(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The screen height less the action bar and the bottom bar of the camera and crop screens.
     */
    public static int availableHeightForCamera(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels
                - activity.getResources().getDimensionPixelSize(R.dimen.action_bar_height)
                - activity.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
    }

    public static boolean toggleKeyboard(Activity activity, View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            return imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The clockwise turn, in degrees, that the photo's EXIF orientation asks for.
     */
    public static int getOrientationOfImage(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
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

    /**
     * Decodes the photo at most maxWidth x maxHeight, turned upright from its EXIF orientation; a
     * camera photo is also turned back by the device orientation it was taken at.
     */
    public static Bitmap loadImageFromStorage(String path, boolean fromGallery, int maxWidth,
                                              int maxHeight, int orientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int degrees = (getOrientationOfImage(path) + (fromGallery ? 0 : 360 - orientation)) % 360;
        boolean sideways = degrees % 180 != 0;
        int width = sideways ? options.outHeight : options.outWidth;
        int height = sideways ? options.outWidth : options.outHeight;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= maxWidth || height / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / (sideways ? bitmap.getHeight() : bitmap.getWidth()),
                (float) maxHeight / (sideways ? bitmap.getWidth() : bitmap.getHeight())));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Adds the bitmap to the device's photos and returns the file path of the new photo, or its
     * content URL when the store gives no path.
     */
    public static String insertImage(ContentResolver contentResolver, Bitmap bitmap, Activity activity) {
        String url = MediaStore.Images.Media.insertImage(contentResolver, bitmap,
                activity.getString(R.string.app_name), null);
        if (url == null) {
            return null;
        }
        Cursor cursor = contentResolver.query(Uri.parse(url), new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor == null) {
            return url;
        }
        try {
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : url;
        } finally {
            cursor.close();
        }
    }

    /**
     * The class name of the screen now in the main container, for analytics.
     */
    public static String getCurrentScreen(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        return fragment == null ? "" : fragment.getClass().getSimpleName();
    }

    public static String getBase64StringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
