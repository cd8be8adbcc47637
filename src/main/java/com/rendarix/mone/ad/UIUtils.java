package com.rendarix.mone.ad;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for sizing ads, which the ad SDK takes in dp.
 */
public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }
}
