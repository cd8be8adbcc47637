package com.rendarix.mone.baidu;

import android.util.Base64;

/**
 * Base64 for the Baidu image API, which wants the image as one unbroken line.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
