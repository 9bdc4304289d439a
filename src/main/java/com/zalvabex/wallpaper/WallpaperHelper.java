package com.zalvabex.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;

public final class WallpaperHelper {

    /**
     * The image is a drawable id written in digits or an image file's path; null when it can't be
     * read.
     */
    public static Bitmap decode(Context context, String image) {
        // An all-digit string is always taken as a resource id. A run of digits past
        // Integer.MAX_VALUE, such as "99999999999", makes parseInt throw NumberFormatException.
        if (image.matches("\\d+")) {
            return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(image));
        }
        // A path with no file, or a file that isn't an image, gives null.
        return BitmapFactory.decodeFile(image);
    }

    /**
     * Sets the image as the device wallpaper; an image that can't be read changes nothing.
     */
    public static void applyWallpaper(Context context, String image) {
        Bitmap bitmap = decode(context, image);
        if (bitmap == null) {
            return;
        }
        try {
            // A failure is only logged, so callers can't tell that the wallpaper stayed the same.
            WallpaperManager.getInstance(context).setBitmap(bitmap);
        } catch (IOException e) {
            Log.e("WallpaperHelper", "Can't set the wallpaper", e);
        }
    }
}
