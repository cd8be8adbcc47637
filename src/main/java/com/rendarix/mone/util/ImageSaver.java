package com.rendarix.mone.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.rendarix.mone.App;

import java.io.File;

/**
 * Saves a picture as a PNG in the app's picture folder (App.getImgPath) and lets the gallery know.
 */
public final class ImageSaver {

    private ImageSaver() {
    }

    public static String saveBitmap(Context context, Bitmap bitmap) throws Exception {
        String path = ImageUtils.saveBitmapPNG(context, bitmap, App.getContext().getImgPath());
        if (!new File(path).isFile()) {
            throw new java.io.IOException("not saved: " + path);
        }
        return path;
    }
}
