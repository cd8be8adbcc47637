/*
 * A Glide bitmap transformation. It passes the bitmap through unchanged when the current user is
 * VIP and otherwise returns the result of ImageUtils.addWatermark. All instances compare equal and
 * share one hash code and one disk cache key.
 */
package com.rendarix.mone.view;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.rendarix.mone.loginAndVip.UserManager;
import com.rendarix.mone.util.ImageUtils;

import java.security.MessageDigest;

/**
 * 功能介绍：非会员显示水印
 */
public class WatermarkTransformation extends BitmapTransformation {


    private static final String ID = "com.rendarix.mone.view.WatermarkTransformation";
    /**
     * These fixed bytes are the only input to the disk cache key.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        // The VIP check runs each time Glide applies the transformation.
        if (UserManager.getInstance().isVip()){
            return toTransform ;
        }else {
            return ImageUtils.addWatermark(toTransform) ;
        }

    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WatermarkTransformation;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public int hashCode() {
        // A constant that matches equals, which treats every instance as the same transformation.
        return 416371318;
    }
}
