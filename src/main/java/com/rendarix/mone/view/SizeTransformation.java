/*
 * A Glide bitmap transformation that shrinks an image proportionally so its longer side is at most
 * a given limit, leaving smaller images untouched. equals and updateDiskCacheKey both depend on
 * the limit, so results with different limits are cached separately.
 */
package com.rendarix.mone.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * @description 限制图片最大尺寸
 */
public class SizeTransformation extends BitmapTransformation {

    private static final String ID = "com.rendarix.mone.view.SizeTransformation";
    /**
     * Encoded once with Glide's CHARSET and fed to the disk cache key.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    private final long mMaxSize;

    //照片最大尺寸
    public SizeTransformation(long maxSize) {
        mMaxSize = maxSize;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Scales down only when the bitmap's larger side exceeds mMaxSize. For example, a limit
        // of 1000 with 2000x1500 gives a factor of 0.5 and a 1000x750 result.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // outWidth and outHeight are not consulted; only mMaxSize bounds the result. An image
        // within the limit is returned as the same instance.
        if (Math.max(width, height) > mMaxSize) {
            //等比例压缩
            Matrix matrix = new Matrix();
            float factor = mMaxSize * 1.0f / Math.max(width, height);
            matrix.setScale(factor, factor);
            // filter=true smooths the pixels when scaling down.
            return Bitmap.createBitmap(toTransform, 0, 0, width, height, matrix, true);
        }
        return toTransform;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SizeTransformation && ((SizeTransformation) o).mMaxSize == mMaxSize;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The limit is appended after the ID as 8 big-endian bytes, so transformations with
        // different limits produce different cache keys.
        messageDigest.update(ByteBuffer.allocate(8).putLong(mMaxSize).array());
    }

    @Override
    public int hashCode() {
        return -226471455;
    }
}
